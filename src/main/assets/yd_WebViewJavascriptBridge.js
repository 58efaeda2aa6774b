/* Page side of the yy:// bridge; injected by the SDK after each page load (see BridgeWebView). */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendQueue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function frame() {
        var iframe = document.createElement('iframe');
        iframe.style.display = 'none';
        document.documentElement.appendChild(iframe);
        return iframe;
    }
    var signalFrame = frame();
    var returnFrame = frame();

    function send(message, callback) {
        if (callback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        signalFrame.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function handle(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var answer = function (data) {
            if (message.callbackId) {
                send({responseId: message.callbackId, responseData: data});
            }
        };
        var handler = handlers[message.handlerName];
        if (handler) {
            handler(message.data, answer);
        }
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, callback) {
            send({handlerName: handlerName, data: data}, callback);
        },
        _fetchQueue: function () {
            var json = JSON.stringify(sendQueue);
            sendQueue = [];
            returnFrame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(json);
        },
        _handleMessageFromNative: function (message) {
            if (typeof message === 'string') {
                message = JSON.parse(message);
            }
            setTimeout(function () {
                handle(message);
            }, 0);
        }
    };

    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
