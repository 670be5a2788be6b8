/*
 * Drives the bridge under Robolectric by passing bridge calls into the container's WebView and
 * reading back the JavaScript the controller evaluates in reply. Each test starts from setUp,
 * which installs the config and then opens the page, so the WebView and activity from the shared
 * support class exist before any call. The tests pin the encoding of answers, the cases that get
 * no answer, which URLs the client leaves alone, how jGotoNativePage refuses classes, and that a
 * page on another host no longer reaches the bridge.
 */
package com.renrerio.mg.opsdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jsbridge:// protocol rules of JSHMgWebViewController. */
@RunWith(RobolectricTestRunner.class)
public class JSHMgBridgeProtocolTest extends ContainerTestSupport {

    @Before
    public void setUp() {
        // The config goes in before open(), the same order every test in both classes uses.
        installConfig();
        open();
    }

    @Test
    public void answerIsUrlEncodedJsonWithSpacesAsPercent20() throws Exception {
        // The value mixes a space, a plus, both quote kinds and a non-ASCII character, which are
        // the characters URL encoding and a JavaScript string literal are most likely to mangle.
        String value = "a b+c'd\"中";
        call("jPutStringValue", "put-1", data("storageName", "k", "storageValue", value));
        // send is used here, not call, so the raw evaluated script can be inspected; the space in
        // the callback id must come back intact in responseId.
        send("jGetStringValue", "get 2", data("storageName", "k"));

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Cuts off PREFIX and the last three characters, leaving only the encoded payload.
        String encoded = js.substring(PREFIX.length(), js.length() - 3);
        assertTrue(encoded.contains("%20"));
        // A literal plus would decode back as a space, and a raw quote would end the string
        // literal it is placed in.
        assertFalse(encoded.contains("+") || encoded.contains(" ") || encoded.contains("'") || encoded.contains("\""));

        JSONObject answer = answer();
        assertEquals("get 2", answer.getString("responseId"));
        JSONObject responseData = answer.getJSONObject("responseData");
        assertEquals(0, responseData.getIntValue("code"));
        // A success answer carries code 0 and leaves out the msg key.
        assertFalse(responseData.containsKey("msg"));
        // data is itself a JSON string, so it is parsed a second time.
        assertEquals(value, JSON.parseObject(responseData.getString("data")).getString("storageValue"));
    }

    @Test
    public void withoutCallbackIdTheActionRunsButNothingIsAnswered() throws Exception {
        // With a null callback id the put still runs, which the read below proves, but no script
        // is evaluated.
        send("jPutStringValue", null, data("storageName", "k", "storageValue", "v"));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("v", JSON.parseObject(call("jGetStringValue", "1", data("storageName", "k"))
                .getJSONObject("responseData").getString("data")).getString("storageValue"));
    }

    @Test
    public void unknownMethodIsTakenButNotAnswered() throws Exception {
        send("jNoSuchAction", "1", data());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void otherUrlsAreLeftToTheWebView() {
        // Returning false leaves an ordinary https URL for the WebView to load.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://college.example/next"));
    }

    @Test
    public void nativePageThatDoesNotExistAnswersCode1() throws Exception {
        JSONObject res = call("jGotoNativePage", "1", data("androidClassName", "com.example.NoSuchActivity"))
                .getJSONObject("responseData");
        assertEquals(1, res.getIntValue("code"));
        assertEquals("未找到该页面", res.getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nativePageOffTheContainersListIsNotStarted() throws Exception {
        // Even with extraParams given, this class name gets code 1 and no activity is started.
        JSONObject res = call("jGotoNativePage", "1", data("androidClassName",
                "com.galdarix.ylh.marketing.college.ui.login.LoginActivity", "extraParams", data("phone", "1")))
                .getJSONObject("responseData");
        assertEquals(1, res.getIntValue("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyPagesOfTheOpenedHostReachTheBridge() throws Exception {
        webView.loadUrl("https://college.example/mgop/other.html");
        assertEquals(0, call("jGetAppInfo", "1", null).getJSONObject("responseData").getIntValue("code"));
        // After leaving the opened host, the call with id "2" gets no answer, so the last answer
        // is still the one for id "1".
        webView.loadUrl("https://elsewhere.example/page.html");
        send("jGetAppInfo", "2", null);
        assertEquals("1", answer().getString("responseId"));
    }
}
