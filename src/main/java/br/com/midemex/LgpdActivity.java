/*
 * Shows the privacy policy in a WebView and lets the launching intent decide, through the boolean
 * extras stMostrarToolbar and stMostrarBotoes, whether the app bar and the button row are visible.
 * showToolbar also gates back navigation, so without the toolbar both the system back key and the
 * up arrow do nothing.
 */
package br.com.midemex;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import insets.InsetsListener;

public class LgpdActivity extends AppCompatActivity {
   public static final int defaultState = 0;
   public WebView webView;
   public boolean showToolbar = false;
   public AlertDialog delegate;

   @Override
   public final void onBackPressed() {
      if (this.showToolbar) {
         super.onBackPressed();
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      androidx.activity.EdgeToEdge.enable(this);
      this.setContentView(R.layout.activity_politica_privacidade);
      View layout = this.findViewById(R.id.layout);
      InsetsListener listener = new InsetsListener(10);
      ViewCompat.setOnApplyWindowInsetsListener(layout, listener);
      this.webView = (WebView)this.findViewById(R.id.WVPoliticaPrivacidade);
      String appUrl = "https://portal.example/privacidade/app/";
      // The locale comes from the system configuration, not the app's resources; on an en_US
      // device the text en_US is combined with the base URL by AppHelpers.concat.
      String userLocale = Resources.getSystem().getConfiguration().locale.toString();
      appUrl = AppHelpers.concat(appUrl, userLocale);
      this.webView.loadUrl(appUrl);
      Toolbar toolbarLayout = this.findViewById(R.id.toolbar_component);
      this.setSupportActionBar(toolbarLayout);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowHomeEnabled(true);
      Bundle extras = this.getIntent().getExtras();
      // With no extras at all, neither branch runs, so the layout's own visibility stays and
      // showToolbar stays false, which blocks back.
      if (extras != null) {
         if (extras.containsKey("stMostrarToolbar") && extras.getBoolean("stMostrarToolbar")) {
            this.showToolbar = true;
            this.findViewById(R.id.appBar).setVisibility(View.VISIBLE);
         } else {
            this.showToolbar = false;
            this.findViewById(R.id.appBar).setVisibility(View.GONE);
         }

         if (extras.containsKey("stMostrarBotoes") && extras.getBoolean("stMostrarBotoes")) {
            this.findViewById(R.id.layoutBotoes).setVisibility(View.VISIBLE);
         } else {
            this.findViewById(R.id.layoutBotoes).setVisibility(View.GONE);
         }
      }

      this.findViewById(R.id.btAceitarPolitica).setOnClickListener(new LgpdClickListener(this, 0));
      this.findViewById(R.id.btVoltarPolitica).setOnClickListener(new LgpdClickListener(this, 1));
   }

   @Override
   public final boolean onSupportNavigateUp() {
      if (this.showToolbar) {
         this.onBackPressed();
      }

      // True is returned even when nothing was done, so the up event always counts as handled.
      return true;
   }
}
