/*
 * Checks that the web page screen fills the url extra's @cdFilial@, @dsSiglaFilial@ and @cdPessoa@
 * markers and registers its JavaScript bridge. The branch code comes from default shared
 * preferences, and the abbreviation and person code come from the preference database stored under
 * that code. The activity is built with setup(), so the page is already loaded when the shadow
 * WebView is read, and tearDown takes it back through pause, stop and destroy.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import br.com.midemex.WebViewCustom;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A portal link opens in the app's web page screen with the branch's and driver's codes in place. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCustomTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<WebViewCustom> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void trackingPageOpensWithTheBranchAndDriverFilledIn() {
        // Current branch 1 is read from default shared preferences, while the abbreviation and
        // person code are stored per branch under that same key "1".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefCdFilialAtual", "1").apply();
        SharedPreferencesHelper filial = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        filial.setPreference("1", "prefDsSiglaFilial", "string", "CENTRAL");
        filial.setPreference("1", "prefCdPessoa", "int", "1001");
        Intent link = new Intent(context, WebViewCustom.class)
                .putExtra("url", "https://portal.example/rastreio.aspx?cf=@cdFilial@+sigla=@dsSiglaFilial@+p=@cdPessoa@");
        controller = Robolectric.buildActivity(WebViewCustom.class, link).setup();

        String aberta = shadowOf(controller.get().webView).getLastLoadedUrl();
        // The plus signs in the link come out as ampersands, and an etc parameter is appended
        // after the three values; only the prefix up to etc= is compared, so whatever follows it
        // is left unchecked.
        assertTrue(aberta, aberta.startsWith("https://portal.example/rastreio.aspx?cf=1&sigla=CENTRAL&p=1001&etc="));
        assertTrue(shadowOf(controller.get().webView).getJavascriptInterface("AndroidFunction") instanceof WebViewCustom.MyJavaScriptInterface);
    }
}
