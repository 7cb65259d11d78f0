/*
 * Home screen that keeps a list of remote computers in a private text file, one line per computer,
 * and shows each one with an online or offline icon. Each refresh reads the whole file and hands
 * it to ComputerStatusTask, which tries a TCP connection to every address in the background,
 * refills the shared computers list and binds it to the ListView on the UI thread. Tapping an
 * online entry opens sayfagosterActivity with its address and password, and a long press offers
 * removal, which rewrites the file and refreshes. A form adds entries, the cache directory is
 * emptied on stop and destroy, and the back key needs a second press to exit.
 */
package net.velbeza.supervlcremotefree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class anasayfaActivity extends Activity implements View.OnClickListener{
	/**
	 * Adapter rows with the keys name, ipadres, pass and onof; every ComputerStatusTask run clears
	 * and refills it from its background thread.
	 */
	private ArrayList<HashMap<String,String>> computers;
	private ListView computerList;
	private EditText nameField,ip1Field,ip2Field,ip3Field,ip4Field,portField,passField;
	private CheckBox screenCheckBox;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long lastBackPressTime;

	/**
	 * Long-press menu entry: toString supplies the text ArrayAdapter shows, and iconResId supplies
	 * the icon drawn before it.
	 */
	private class DialogItem {
		private final String label;
		private final int iconResId;

		private DialogItem(String label, Integer iconResId) {
			this.label = label;
			this.iconResId = iconResId;
		}
		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Checks whether each stored computer is reachable, off the UI thread; params[0] is the whole
	 * file content. onPreExecute hides the list behind the progress view, and onPostExecute binds
	 * the results and swaps them back.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ComputerStatusTask extends AsyncTask<String, String, Void> {
		/**
		 * Looked up when the task object is created, which every caller does on the UI thread.
		 */
		final LinearLayout progressBar = findViewById(R.id.progress);
		@Override
		protected Void doInBackground(String... params) {
			try{
				// Old rows are dropped first, so each run rebuilds the list from the file alone.
				if(computers != null) computers.clear();
				// Each line: name,ip:port,password; the password may hold commas
				String[] computerArray = params[0].split("\n");
				for(String s : computerArray){     
					String[]  computer = s.split(",", 3);
					// With an empty file the single empty line has no second field, the index
					// throws outside the inner try, and the outer catch leaves the list empty.
					String[] ipAndPort = computer[1].split(":");
					try{		
						Socket socket = new Socket();
						int port = Integer.parseInt(ipAndPort[1]);
						// Waits at most 500 ms; a refused connection, a timeout, a non-numeric or
						// missing port and an unresolved host all fall into the catch below and
						// produce an offline row.
						socket.connect(new InetSocketAddress(ipAndPort[0],port),500);		
						// Only reachability matters, so the socket is closed as soon as the row
						// has been added.
						if (socket.isConnected()){
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("name",  computer[0]);
							map.put("ipadres",computer[1]);
							map.put("pass",  computer[2]);
							// The state is stored as the text "true" or "false" and later read
							// back from the row's TextView to pick the icon and decide whether a
							// tap may connect.
							map.put("onof",  "true");
							computers.add(map);
							socket.close();
						}					
			        }catch(Exception f){
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("name",  computer[0]);
						map.put("ipadres",computer[1]);
						map.put("pass",  computer[2]);
						map.put("onof",  "false");
						computers.add(map);		     			        					                  		   	
					}		                  	   	
		    	}
			}catch (Exception e2){
			}	

		return null;
		}

		protected void onPostExecute  (Void result){
           	super.onPostExecute(result);
           	// Binds the four keys to the row's TextViews in order; the address, password and state
           	// live in views of the row so the click handlers can read them back.
           	SimpleAdapter myAdapter = new SimpleAdapter(anasayfaActivity.this,computers,
           			R.layout.list_computer,new String[] { "name", "ipadres","pass","onof" },
        			new int[] { R.id.name,R.id.ipadres,R.id.pass,R.id.onof }){
				@Override
	            public View getView(int position, View convertView, ViewGroup parent){
		            View view = super.getView(position, convertView, parent);
		            TextView onofView = view.findViewById(R.id.onof);
		            ImageView icon = view.findViewById(R.id.coimg);
		            // Trimmed before comparing, the same way the click handler reads it.
		            String onof = onofView.getText().toString().trim();
		            if (onof.equals("true")){
		            	icon.setImageResource(R.drawable.computer_on);
		            }else{
		            	icon.setImageResource(R.drawable.computer_of);
		            }
		            return view;
				}};
				computerList.setAdapter(myAdapter);
				progressBar.setVisibility(View.GONE);
				computerList.setVisibility(View.VISIBLE);          		    
        }   

		protected void onPreExecute(){ 
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			computerList.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the whole file with a newline after every line, so removal can match complete lines;
	 * a missing file makes openFileInput throw FileNotFoundException, an IOException, and the
	 * result is an empty string.
	 */
	private String readComputerList(){
		String ret = "";
		try {
			InputStream inputStream = openFileInput("vlc_kumanda.txt");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString;
				StringBuilder stringBuilder = new StringBuilder();
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString + "\n");
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (IOException e) {
			ret = "";
		}
		return ret;
	}

	/**
	 * MODE_PRIVATE replaces the file's content rather than appending; write errors are ignored, so
	 * the stored list may stay unchanged.
	 */
	private void saveComputerList(String list){
		try {
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("vlc_kumanda.txt", Context.MODE_PRIVATE ));
		    outputStreamWriter.write(list);
		    outputStreamWriter.close();
		}catch (IOException e) {
		}
	}
    
    @Override
    public void onClick(View v){
    	// adcomputer is the add form and gotosayfa the list panel; the buttons below show one and
    	// hide the other.
    	View adcomputer = findViewById(R.id.adcomputer);
        View gotosayfa = findViewById(R.id.gotosayfa);
        switch (v.getId()){
            case R.id.pcekle:
            	String name = nameField.getText().toString();
            	String ip1=ip1Field.getText().toString();
            	String ip2=ip2Field.getText().toString();
            	String ip3=ip3Field.getText().toString();
            	String ip4=ip4Field.getText().toString();
            	String port=portField.getText().toString();
            	String password=passField.getText().toString();
            	// All seven fields must be non-empty; otherwise only a toast is shown and nothing
            	// is saved.
            	if(name.equals("")||ip1.equals("")||ip2.equals("")||ip3.equals("")
            		||ip4.equals("")||port.equals("")||password.equals("")){
            		Toast.makeText(getApplicationContext(), R.string.nullfield, Toast.LENGTH_SHORT).show();
            	}else{
            		String computer = readComputerList() + nameField.getText().toString() +
                            		"," + ip1Field.getText().toString() + "." + ip2Field.getText().toString() + "." +
                            		ip3Field.getText().toString() + "." + ip4Field.getText().toString() + ":" + portField.getText().toString() +
                            		"," + passField.getText().toString() + "\n";
                	saveComputerList(computer);
                	nameField.setText("");
            		ip1Field.setText("");
            		ip2Field.setText("");
            		ip3Field.setText("");
            		ip4Field.setText("");
            		portField.setText("");
            		passField.setText("");
            		adcomputer.setVisibility(View.GONE);
            		gotosayfa.setVisibility(View.VISIBLE);
            		// Rereads the file so the new entry is checked together with the others.
            		new ComputerStatusTask().execute(readComputerList());
            	}
            break;
            case R.id.ekle:
            	adcomputer.setVisibility(View.VISIBLE);
            	gotosayfa.setVisibility(View.GONE);
            break;
            case R.id.backhome:
            	adcomputer.setVisibility(View.GONE);
            	gotosayfa.setVisibility(View.VISIBLE);
            break;
            }
    }

 @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anasayfa_layut);
        computers =  new ArrayList<HashMap<String,String>>();
        computerList = findViewById(R.id.computers);
        nameField = findViewById(R.id.cname);
        ip1Field = findViewById(R.id.ip);
        ip2Field = findViewById(R.id.ip2);
        ip3Field = findViewById(R.id.ip3);
        ip4Field = findViewById(R.id.ip4);
      	portField = findViewById(R.id.port);
       	passField = findViewById(R.id.pass);
        Button btnEkle = findViewById(R.id.pcekle);
        Button btnAdd = findViewById(R.id.ekle);
        Button btnBackhome = findViewById(R.id.backhome);
        // Commas separate the stored fields, so they are refused in names
       	nameField.setFilters(new InputFilter[] {new InputFilter() {
            // Returning src keeps the input unchanged; returning it without commas replaces the
            // typed or pasted text, so pasting "a,b" inserts "ab".
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                if(src.equals("")) {
                    return src;
                }else if(!src.equals("") && src.toString().contains(",")){
                	Toast.makeText(getApplicationContext(), R.string.virgul, Toast.LENGTH_SHORT).show();
                	return src.toString().replace(",", "");
                }else{
                	return src;
                }
            }
        }});
      	screenCheckBox = findViewById(R.id.creenon);
        btnEkle.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnBackhome.setOnClickListener(this);
        // Reads the address, password and state from the tapped row's views, so it depends on the
        // binding done in onPostExecute.
        computerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				TextView ipText = v.findViewById(R.id.ipadres);
				TextView passText = v.findViewById(R.id.pass);
				TextView onofView = v.findViewById(R.id.onof);
				String computerIp = ipText.getText().toString();
				String pass = passText.getText().toString();
				String onof = onofView.getText().toString().trim();
				if(onof.equals("true")){
					Intent i = new Intent(getApplicationContext(),sayfagosterActivity.class);
					i.putExtra("ipadres", computerIp);
					i.putExtra("password", pass);
					// The screen extra is added only when the box is checked, with the value "on";
					// otherwise the next screen gets no such extra.
					if(screenCheckBox.isChecked()){
						i.putExtra("screen", "on");
					}
					startActivity(i);
					// The home screen is closed once the remote screen starts.
					finish();
				}else{
					// A tap on an offline entry shows a warning and rechecks every computer, in
					// case it has come online.
					Toast.makeText(getApplicationContext(), R.string.uyari_parcalama, Toast.LENGTH_LONG).show();
					new ComputerStatusTask().execute(readComputerList());
				}
			}
		});
		computerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
				TextView nameText = v.findViewById(R.id.name);
				TextView ipsText = v.findViewById(R.id.ipadres);
				TextView passText = v.findViewById(R.id.pass);
				final String computerName = nameText.getText().toString();
				final String computerAddress = ipsText.getText().toString();
				final String computerPass = passText.getText().toString();
				final DialogItem[] items = new DialogItem[] {
					new DialogItem(getString(R.string.removecom),android.R.drawable.ic_menu_delete),
					new DialogItem(getString(R.string.cancel),android.R.drawable.ic_menu_close_clear_cancel)};
				ArrayAdapter<DialogItem> adapter = new ArrayAdapter<DialogItem>(anasayfaActivity.this,R.layout.alert_dyalog_items,R.id.dyalogitem,items) {
		            public View getView(int position, View convertView, ViewGroup parent){
		                View view = super.getView(position, convertView, parent);
		                TextView textView = view.findViewById(R.id.dyalogitem);
		                // Puts each item's icon at the start of its text.
		                textView.setCompoundDrawablesWithIntrinsicBounds(items[position].iconResId, 0, 0, 0);
		                // Converts 2 dp to whole pixels with rounding: at density 2.0, 2 * 2 + 0.5
		                // truncates to 4.
		                int dp2 = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		                textView.setCompoundDrawablePadding(dp2);
		                return view;
		            }
		        };
				new AlertDialog.Builder(anasayfaActivity.this).setAdapter(adapter, new Dialog.OnClickListener() {
	                 @Override 
	                 public void onClick(DialogInterface dialog, int which) {
	                 	// The chosen item is matched by its label text rather than by its
	                 	// position.
	                 	if(items[which].toString().equals(getString(R.string.removecom))){
	                 		// Rebuilds the stored line exactly, newline included. replaceAll then
	                 		// removes every identical whole line, so duplicates go together.
	                 		String output = computerName +"," +computerAddress+","+computerPass+"\n";
                          	// Pattern.quote makes the dots in the address and any symbols in the
                          	// password match literally, and (?m) lets ^ match at the start of
                          	// every line instead of only the start of the text.
                          	String newStr = readComputerList().replaceAll("(?m)^" + Pattern.quote(output), "");
                          	saveComputerList(newStr);
                          	// Refreshes from the file just written, so the list shows what is
                          	// actually stored.
                          	new ComputerStatusTask().execute(readComputerList());
	                 	}else if(items[which].toString().equals(getString(R.string.cancel))){
	                 		dialog.dismiss();
	                 	}
	                 } 
	            }).show();
	            return true;
			}
		});
		Button rankButton = findViewById(R.id.rank_button);
		rankButton.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				// A cancelable rating dialog whose button opens this app's store page,
	        				// trying the market: scheme first and falling back to a web page when
	        				// no app handles that scheme.
	        				final Dialog rank_dialog= new Dialog(anasayfaActivity.this,R.style.FullHeightDialog);
	        				rank_dialog.setContentView(R.layout.rank_dialog);
		        			rank_dialog.setCancelable(true);
		        			Button rank_dialog_button = rank_dialog.findViewById(R.id.rank_dialog_button);
		        			rank_dialog_button.setOnClickListener(new View.OnClickListener() {
		        	                  public void onClick(View v) {
		        	                	  	try {  
		        	                		    Uri uri = Uri.parse("market://details?id=" + getPackageName());                      		
		        	                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		        	                            startActivity(marketIntent);  
		        	                        } catch (android.content.ActivityNotFoundException anfe) {  
		        	                        	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
		        	                       			 				+ getPackageName());   
		        	                        	Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
		        	                        	startActivity(webIntent); 
		        	                        }
		        	                	  // Dismissed after either branch has started its
		        	                	  // activity.
		        	                	  rank_dialog.dismiss();
		        	                  }
		        	              });
		        			rank_dialog.show();
	        			}
		        });
		Button clickFull = findViewById(R.id.full);
		// The same two-step store launch, aimed at the package named in the URI rather than this
		// app's own package.
		clickFull.setOnClickListener(new View.OnClickListener() {
		        			public void onClick(View v) {
		        				try {   
			                        Uri uri = Uri.parse("market://details?id=net.velbeza.supervlcremote");                      		
			                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			                        startActivity(marketIntent);  
			                        }catch (ActivityNotFoundException anfe) {  
			                        	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.velbeza.supervlcremote");
			                            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
			                            startActivity(webIntent);
			                        }
		        			}
		        });
		// Starts loading the banner with a default request, then runs the first status check from
		// the saved file.
		AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest); 
		new ComputerStatusTask().execute(readComputerList());
    }
	 
	/**
	 * Deletes everything under the cache directory, the directory itself included, and ignores any
	 * exception.
	 */
	private static void clearCache(Context context) {
		 try { 
		         deleteRecursive(context.getCacheDir());
		     } catch (Exception e) { 
		  
		    }
		 }
	 
	/**
	 * Depth-first: children are removed before their directory, and the first failure stops the
	 * walk and returns false, leaving the remaining entries in place. A plain file is simply
	 * deleted, and null gives false.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
	         if (fileOrDirectory != null && fileOrDirectory.isDirectory()){
	             for (String child : fileOrDirectory.list())
	                 if (!deleteRecursive(new File(fileOrDirectory, child))){
	                     return false;
	                 }
	             return fileOrDirectory.delete();
	         }else if(fileOrDirectory != null){
	             return fileOrDirectory.delete();
	         }else{
	             return false;
	         }
	     }
	 
	@Override
	protected void onDestroy(){
	 	// The cache is emptied before the superclass call, both here and on every stop.
	 	try{
	         clearCache(this);
	     }catch (Exception e) {}
	 		super.onDestroy();
	}
	 
	@Override
	protected void onStop(){
	 	try{
	         clearCache(this);
	     }catch (Exception e) {}
	 		super.onStop();
	}
	 
	// A second back press within two seconds exits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key is handled; any other key returns false, so default
        // handling still runs.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a first press at time 10000 stores 10000; a press that starts at 11500 is
            // 1500 ms later, under 2000, so the app empties the cache and exits; a press at 12500
            // shows the toast again and stores the new time.
            if(event.getDownTime() - lastBackPressTime < 2000){ 
                try{
                    clearCache(this);
                }catch(Exception e){}
                finish();
                // Ends the whole process right after finishing the activity.
                System.exit(0);
            }else{   
                Toast.makeText(getApplicationContext(), R.string.cikis_geri, Toast.LENGTH_SHORT).show();
                lastBackPressTime = event.getEventTime();
            }
            // Consuming the back key keeps the default back action from closing the activity on
            // the first press.
            return true;
        }
            return false;
        }
}
