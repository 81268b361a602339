// Page side of the ientry: bridge.
// Native calls IEntryJs.callEntryJs(name, callTime, param) and IEntryJs.callEntryJsClosure(name, callTime, result);
// the page calls IEntryJs.callEntryNative(name, params, callback) and IEntryJs.callEntryNativeCallback(name, callTime, result).
// Native reads each message from the URL "ientry:<kind>/<json>", with the params URI-encoded.
(function () {
    if (window.IEntryJs) {
        return;
    }
    var closures = {};
    var seq = 0;

    function send(kind, methodName, callTime, params) {
        var message = JSON.stringify({
            methodName: methodName,
            callTime: String(callTime),
            params: encodeURIComponent(params == null ? '' : String(params))
        });
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'ientry:' + kind + '/' + message;
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            frame.parentNode.removeChild(frame);
        }, 0);
    }

    window.IEntryJs = {
        callEntryNative: function (methodName, params, callback) {
            var callTime = new Date().getTime() + '_' + (seq++);
            if (typeof callback === 'function') {
                closures[methodName + callTime] = callback;
            }
            send('callEntryNative', methodName, callTime, params);
        },
        callEntryNativeCallback: function (methodName, callTime, result) {
            send('callEntryNativeCallback', methodName, callTime, result);
        },
        // A page function that returns a value answers native's call with it.
        callEntryJs: function (functionName, callTime, param) {
            var fn = window[functionName];
            if (typeof fn !== 'function') {
                return;
            }
            var result = fn(param);
            if (result !== undefined) {
                window.IEntryJs.callEntryNativeCallback(functionName, callTime, result);
            }
        },
        callEntryJsClosure: function (methodName, callTime, result) {
            var callback = closures[methodName + callTime];
            if (callback) {
                delete closures[methodName + callTime];
                callback(result);
            }
        }
    };
})();
