/*
 * Embeds a browser showing the mobile video site so the user can pick a page to send to the media
 * server. Back, home and forward move through the WebView's history or reload the start page. Play
 * and enqueue pass the current page URL as the server's input, then set PlaylistFragment's reload
 * flag so the list refreshes on its next resume.
 */
package net.velbeza.supervlcremotefree;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class YoutubeFragment extends Fragment implements View.OnClickListener {

    private WebView webView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_youtube, container, false);

		webView = view.findViewById(R.id.web_youtube);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// With a plain WebViewClient, links open inside this WebView rather than in an external
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://m.youtube.com");

        Button bback = view.findViewById(R.id.ytback);
        Button bhome = view.findViewById(R.id.ythome);
        Button bnext = view.findViewById(R.id.ytnext);
        Button bplay = view.findViewById(R.id.ytplay);
        Button badd  = view.findViewById(R.id.ytadd);

        bback.setOnClickListener(this);
        bhome.setOnClickListener(this);
        bnext.setOnClickListener(this);
        bplay.setOnClickListener(this);
        badd.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ytback:
				webView.goBack();
				break;
			case R.id.ythome:
				webView.loadUrl("https://m.youtube.com");
				break;
			case R.id.ytnext:
				webView.goForward();
				break;
			case R.id.ytplay:
				// The current URL is sent unchecked, whatever page is open. SendCommandTask
				// URL-encodes it as the "input" value.
				new SendCommandTask().execute("in_play", "input", webView.getUrl(), null, null);
                PlaylistFragment.needsReload = true;
				break;
			case R.id.ytadd:
				// Same as play, but it adds the page to the playlist without starting it.
				new SendCommandTask().execute("in_enqueue", "input", webView.getUrl(), null, null);
				PlaylistFragment.needsReload = true;
				break;
		}
	}	
}
