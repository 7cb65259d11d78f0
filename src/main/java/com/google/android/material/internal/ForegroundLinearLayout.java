/*
 * Draws one Drawable on top of a LinearLayoutCompat's children and keeps it in step with the
 * view's state, touch hotspot, animation callbacks and size. The drawable and gravity come from
 * XML attributes in the constructor or from the setters. Layout and size changes only set a dirty
 * flag, and draw() uses that flag to decide when to recompute the drawable's bounds before
 * painting it after the children. The placement area is either the whole view or the view minus
 * its padding, and Gravity.apply positions a box of the drawable's intrinsic size inside it.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

public class ForegroundLinearLayout extends LinearLayoutCompat {
   private Drawable foreground;
   /**
    * Reused scratch rectangles: gravityBounds is the area the foreground is placed in and
    * resolvedBounds receives the result of Gravity.apply, so draw() allocates nothing.
    */
   private final Rect gravityBounds = new Rect();
   private final Rect resolvedBounds = new Rect();
   /**
    * By default the foreground covers its whole container.
    */
   private int foregroundGravity = Gravity.FILL;
   /**
    * When true the placement area is the whole view; when false it is inset by the padding. Only
    * draw() reads it.
    */
   protected boolean foregroundInsidePadding = true;
   /**
    * Set by onLayout and onSizeChanged and cleared by draw() once it has recomputed the bounds, so
    * the bounds are recalculated only after one of those events.
    */
   boolean boundsChanged = false;

   public ForegroundLinearLayout(Context context) {
      this(context, null);
   }

   public ForegroundLinearLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Gravity is read before the drawable, so setForeground already sees the configured gravity
      // when it checks for FILL.
      TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
      this.foregroundGravity = attributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
      Drawable foregroundDrawable = attributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
      if (foregroundDrawable != null) {
         this.setForeground(foregroundDrawable);
      }

      // Defaults to true, the whole-view area, when the attribute is absent.
      this.foregroundInsidePadding = attributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
      attributes.recycle();
   }

   public void draw(Canvas canvas) {
      // The children are painted by super.draw first, so the foreground ends up on top of them.
      super.draw(canvas);
      Drawable drawable = this.foreground;
      if (drawable != null) {
         if (this.boundsChanged) {
            this.boundsChanged = false;
            Rect container = this.gravityBounds;
            Rect bounds = this.resolvedBounds;
            // The size comes from the view's own edges, so the container is in local coordinates
            // starting at 0,0.
            int width = this.getRight() - this.getLeft();
            int height = this.getBottom() - this.getTop();
            if (this.foregroundInsidePadding) {
               container.set(0, 0, width, height);
            } else {
               container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
            }

            // Example: with CENTER gravity, a 100x60 container and a 20x20 drawable, the bounds
            // become 40,20 to 60,40; with FILL the drawable takes the whole container.
            Gravity.apply(this.foregroundGravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, bounds);
            drawable.setBounds(bounds);
         }

         drawable.draw(canvas);
      }

   }

   /**
    * Passes the touch hotspot on to the foreground so hotspot-aware drawables can follow the
    * touch; Drawable.setHotspot exists from API 21, matching the annotation.
    */
   @TargetApi(21)
   public void drawableHotspotChanged(float x, float y) {
      super.drawableHotspotChanged(x, y);
      Drawable drawable = this.foreground;
      if (drawable != null) {
         drawable.setHotspot(x, y);
      }

   }

   /**
    * Copies the view's current drawable state into the foreground, but only when the drawable
    * reacts to state.
    */
   protected void drawableStateChanged() {
      super.drawableStateChanged();
      Drawable drawable = this.foreground;
      if (drawable != null && drawable.isStateful()) {
         this.foreground.setState(this.getDrawableState());
      }

   }

   public Drawable getForeground() {
      return this.foreground;
   }

   public int getForegroundGravity() {
      return this.foregroundGravity;
   }

   /**
    * Skips any running state transition on the foreground as well as on the superclass's
    * drawables.
    */
   public void jumpDrawablesToCurrentState() {
      super.jumpDrawablesToCurrentState();
      Drawable drawable = this.foreground;
      if (drawable != null) {
         drawable.jumpToCurrentState();
      }

   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // ORing with the existing flag keeps a recompute requested by onSizeChanged from being lost
      // when a later layout reports no change.
      this.boundsChanged = changed | this.boundsChanged;
   }

   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      this.boundsChanged = true;
   }

   public void setForeground(Drawable drawable) {
      Drawable current = this.foreground;
      // The old drawable loses its callback and its scheduled animations before the new one gets
      // this view as its callback, so only the current foreground can invalidate the view.
      if (current != drawable) {
         if (current != null) {
            current.setCallback(null);
            this.unscheduleDrawable(this.foreground);
         }

         this.foreground = drawable;
         if (drawable != null) {
            // A foreground turns the view's own drawing on; with none, the view goes back to not
            // drawing itself.
            this.setWillNotDraw(false);
            drawable.setCallback(this);
            if (drawable.isStateful()) {
               // A new stateful drawable takes the current state at once instead of waiting for
               // the next state change.
               drawable.setState(this.getDrawableState());
            }

            if (this.foregroundGravity == Gravity.FILL) {
               Rect padding = new Rect();
               drawable.getPadding(padding);
            }
         } else {
            this.setWillNotDraw(true);
         }

         this.requestLayout();
         this.invalidate();
      }
   }

   public void setForegroundGravity(int gravity) {
      int current = this.foregroundGravity;
      if (current != gravity) {
         int horizontal = gravity;
         // Gravity with no horizontal part gets START.
         if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            horizontal = gravity | Gravity.START;
         }

         gravity = horizontal;
         // Gravity with no vertical part gets TOP. Example: CENTER_VERTICAL becomes
         // CENTER_VERTICAL|START, and 0 becomes START|TOP.
         if ((horizontal & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity = horizontal | Gravity.TOP;
         }

         this.foregroundGravity = gravity;
         if (gravity == Gravity.FILL && this.foreground != null) {
            Rect padding = new Rect();
            this.foreground.getPadding(padding);
         }

         // Only layout is requested; draw() applies the stored gravity the next time boundsChanged
         // is set.
         this.requestLayout();
      }
   }

   protected boolean verifyDrawable(Drawable drawable) {
      // Lets the view accept invalidate and scheduling callbacks from the foreground as well as
      // from the drawables the superclass knows about.
      return super.verifyDrawable(drawable) || drawable == this.foreground;
   }
}
