package com.solbedor.sdk.union.jsbrdige;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solbedor.sdk.union.common.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native side of the yy:// bridge (page side: assets/yd_WebViewJavascriptBridge.js). The page
 * queues its messages and signals yy://__QUEUE_MESSAGE__/; the client then calls
 * {@link #flushMessageQueue()}, the page answers yy://return/_fetchQueue/&lt;JSON array&gt; and
 * {@link #handlerReturnData(String)} runs the handlers and answers. Native messages wait in the
 * startup list until the client's onPageFinished has injected the page script. Main thread only.
 */
public class BridgeWebView extends WebView {
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    /** Takes the messages no registered handler is named for: logs them and gives no answer. */
    private final BridgeHandler defaultHandler = new BridgeHandler() {
        @Override
        public void handler(String data, CallBackFunction function) {
            Log.i("JsBridge: no handler for message, data: " + data);
        }
    };
    private List<Message> startupMessage = new ArrayList<Message>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /**
     * Handles a URL-decoded yy://return/&lt;function&gt;/&lt;data&gt; from the page; the only
     * function is _fetchQueue, whose data is the page's message queue.
     */
    public void handlerReturnData(String url) {
        String rest = url.substring(BridgeUtil.YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String function = slash < 0 ? rest : rest.substring(0, slash);
        if (BridgeUtil.FETCH_QUEUE.equals(function)) {
            receiveQueue(slash < 0 ? "" : rest.substring(slash + 1));
        }
    }

    /**
     * Asks the page for its queued messages.
     */
    public void flushMessageQueue() {
        BridgeUtil.runJs(this, BridgeUtil.JS_FETCH_QUEUE);
    }

    private void receiveQueue(String json) {
        List<Message> list;
        try {
            list = Message.toArrayList(json);
        } catch (JSONException e) {
            Log.e("JsBridge: bad message queue: " + json);
            return;
        }
        for (Message m : list) {
            if (m.responseId != null) {
                CallBackFunction function = responseCallbacks.remove(m.responseId);
                if (function != null) {
                    function.onCallBack(m.responseData);
                }
                continue;
            }
            final String callbackId = m.callbackId;
            CallBackFunction answer = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId != null) {
                        Message response = new Message();
                        response.responseId = callbackId;
                        response.responseData = data;
                        queueMessage(response);
                    }
                }
            };
            BridgeHandler handler = m.handlerName == null ? null : messageHandlers.get(m.handlerName);
            (handler != null ? handler : defaultHandler).handler(m.data, answer);
        }
    }

    /**
     * Delivers a message to the page now.
     */
    public void dispatchMessage(Message m) {
        BridgeUtil.runJs(this, String.format(BridgeUtil.JS_HANDLE_MESSAGE, m.toJson()));
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Calls the page's handler {@code handlerName}; {@code function} (may be null) gets its answer.
     */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        Message m = new Message();
        m.handlerName = handlerName;
        m.data = data;
        if (function != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.uptimeMillis();
            responseCallbacks.put(callbackId, function);
            m.callbackId = callbackId;
        }
        queueMessage(m);
    }

    /**
     * Registers the native handler the page calls as {@code handlerName}.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }
}
