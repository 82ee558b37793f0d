/*
 * Wraps each subclass's content layout under a shared title bar. onCreate sets the shared layout
 * and inflates the subclass layout into its ViewStub. It then binds the title views and calls
 * onViewsBound, and finally calls onPrepare before applying the background colour, the title text
 * and the back-click handler. Subclasses supply the layout, the title resource and the two hooks.
 */
package app.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.Ids;
import app.core.settings.Layouts;

public abstract class BaseTitleActivity extends Activity {
   private ImageView backIcon;
   public LinearLayout titleLayout;
   private TextView titleText;

   protected abstract int getContentLayoutId();

   /**
    * Returns a colour resource id, which is resolved through getResources() when the title bar is
    * set up.
    */
   protected int getBackgroundColorId() {
      return android.R.color.white;
   }

   /**
    * Called when the back icon is clicked. Override it to do more than finish.
    */
   protected void finishActivity() {
      this.finish();
   }

   protected abstract void onPrepare();

   protected abstract void onViewsBound();

   /**
    * Returning 0 leaves the title text as the layout defines it.
    */
   protected abstract int getTitleResId();

   private void initViews() {
      this.titleLayout = (LinearLayout)this.findViewById(Ids.title_layout);
      this.titleText = (TextView)this.findViewById(Ids.tv_title);
      LinearLayout backLayout = (LinearLayout)this.findViewById(Ids.title_back);
      this.backIcon = (ImageView)this.findViewById(Ids.back_icon);
      this.onViewsBound();
   }

   private void setupTitleBar() {
      this.onPrepare();
      this.titleLayout.setBackgroundColor(this.getResources().getColor(this.getBackgroundColorId()));
      if(this.getTitleResId() != 0) {
         CharSequence text = this.getResources().getText(this.getTitleResId());
         this.titleText.setText(text);
      }

      this.backIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            BaseTitleActivity.this.finishActivity();
         }
      });
   }

   private void inflateContent() {
      ViewStub vs = (ViewStub)this.findViewById(Ids.viewstub_content);
      vs.setLayoutResource(this.getContentLayoutId());
      // inflate() replaces the stub in the hierarchy, so this must run only once. It also has to
      // run before initViews so that onViewsBound can find the subclass's views.
      vs.inflate();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(Layouts.activity_title);
      this.inflateContent();
      this.initViews();
      this.setupTitleBar();
   }
}
