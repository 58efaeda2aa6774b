package com.solbedor.sdk.union.jsbrdige;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.solbedor.sdk.union.UnionSDK;
import com.solbedor.sdk.union.common.Log;
import com.solbedor.sdk.union.common.Utils;
import com.solbedor.sdk.union.ui.WebActivityContainer;
import com.solbedor.sdk.union.ui.iapi.IPageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JsWebviewBaseClient extends BridgeWebViewClient {
    private BridgeWebView webView;
    private IPageLoader pageLoader;
    /**
     * Holds the value parsed from the first query parameter of the last wpK()-prefixed link seen
     * by the string overload; it stays unchanged when parsing fails.
     */
    private String prepayId;

    public JsWebviewBaseClient(BridgeWebView webView) {
        super(webView);
        this.webView = webView;
        webView.getSettings();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge prefixes are matched on the percent-decoded URL, but the http and scheme branches
        // below test the raw url; if decoding throws, decodedUrl keeps the raw text.
        String decodedUrl =url;
        try {
            decodedUrl= URLDecoder.decode(decodedUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returning true tells the WebView not to navigate, so both bridge branches consume the
        // URL and the page stays where it is.
        if (decodedUrl.startsWith(BridgeUtil.YY_RETURN_DATA)) {  //桥接返回数据
            webView.handlerReturnData(decodedUrl);
            return true;
        } else if (decodedUrl.startsWith("yy://")) {  //桥接消息队列
            webView.flushMessageQueue();
            return true;
        }  else if(url.startsWith("http")||url.startsWith("https")){  //是正常的http/https请求   直接通过WebView去加载
            return  false;
        }else{  //scheme
            if(url.startsWith(UnionSDK.wpK())){  //微信支付链接   截取prepayid用
                try {
                    String decoded=URLDecoder.decode(url,"utf-8");  //转码
                    String query=decoded.split("\\?")[1];   //得到？后面的参数
                    String firstParam=query.split("&")[0];
                    prepayId=firstParam.split("=")[1];

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                UnionSDK.getInstance().getInitContext().startActivity(intent);
                // closeOrderFrame runs only after startActivity returned without throwing, so the
                // order frame is closed only when the intent was actually started.
                closeOrderFrame(url);
            } catch (Exception e) {
                // When no app can handle the intent, startActivity throws and a toast explains the
                // failure. The exception is the aliPStr() prefix, which shows no toast and returns
                // true, so the WebView does not load it. All other failures return false, letting
                // the WebView try to load the scheme URL itself.
                Log.i(e.getMessage());   //输入错误网址或者scheme前缀 提示用户安装app
                //如果抛异常 判断
                if(url.startsWith(UnionSDK.qaqaq())){
                    //说明是qq 提示一下
                    Utils.show(UnionSDK.getInstance().getInitContext(),"未安装QQ，请检查");

                }else if(url.startsWith((UnionSDK.aliPStr()))){
                    //支付宝不用提示
                    return true;
                }else{
                    Utils.show(UnionSDK.getInstance().getInitContext(),"无法打开超链接，请检查是否安装对应app");
                }
                return false;
            }
            return true;
        }
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // wpK()-prefixed resources are opened externally and the WebView stops loading. If no app
        // handles them, the web activity is finished and a toast reports the app is missing. All
        // other resources go to the bridge base class.
        if(url.startsWith(UnionSDK.wpK())){  //微信支付链接   跳转调起微信
            try {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                UnionSDK.getInstance().getInitContext().startActivity(intent);
                webView.stopLoading();  //跳转微信以后 直接让webView停掉
            } catch (Exception e) {
                //提示安装微信
                WebActivityContainer.finshActivity();
                Utils.show(UnionSDK.getInstance().getInitContext(),"未安装微信，请检查");
            }
        }
        else {
            super.onLoadResource(view,url);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // On API 24 and above, this overload repeats the string overload's routing but does not
        // parse prepayId; below that it defers to the base class.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            String url= request.getUrl().toString();
            String decodedUrl=url;
            try {
                decodedUrl=URLDecoder.decode(decodedUrl,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (decodedUrl.startsWith(BridgeUtil.YY_RETURN_DATA)) {
                webView.handlerReturnData(decodedUrl);
                return true;
            } else if (decodedUrl.startsWith("yy://")) {
                webView.flushMessageQueue();
                return true;
            }     else if(url.startsWith("http")||url.startsWith("https")){  //是正常的http/https请求   直接通过WebView去加载
                return  false;
            }else{  //scheme
                try {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    UnionSDK.getInstance().getInitContext().startActivity(intent);
                    closeOrderFrame(url);
                } catch (Exception e) {
                    Log.i(e.getMessage());   //输入错误网址或者scheme前缀 提示用户安装app
                    //如果抛异常 判断
                    if(url.startsWith(UnionSDK.qaqaq())){
                        //说明是qq 提示一下
                        Utils.show(UnionSDK.getInstance().getInitContext(),"未安装QQ，请检查");

                    }else if(url.startsWith((UnionSDK.aliPStr()))){
                        //支付宝不用提示
                        return true;
                    }else{
                        Utils.show(UnionSDK.getInstance().getInitContext(),"无法打开超链接，请检查是否安装对应app");
                    }
                    return false;
                }
                return true;
            }
        }else {
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

    //根据sheme头关闭页面
    private void closeOrderFrame(String url){
        // Only wpK()-prefixed links send the JavaScript handler "closeOrderFrame" with data "1";
        // the callback just logs the page's reply.
        if (url.startsWith(UnionSDK.wpK())){
            webView.callHandler("closeOrderFrame", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.d("closeOrderFrame",data);
                }
            });
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if ("yd_WebViewJavascriptBridge.js" != null) {
            // The bridge script is injected before the startup messages below are dispatched, so
            // the page's JavaScript side exists when they arrive.
            BridgeUtil.webViewLoadLocalJs(view, "yd_WebViewJavascriptBridge.js");
        }

        if (webView.getStartupMessage() != null) {
            for (Message m : webView.getStartupMessage()) {
                webView.dispatchMessage(m);
            }
            // Clearing the list means these startup messages go out only on the first finished
            // page; later pages skip the loop.
            webView.setStartupMessage(null);
        }
        // pageLoader is optional, and setPageLoader can be called at any time; it takes effect on
        // the next finished page.
        if (pageLoader != null) pageLoader.onPageFinished();
    }

    public void setPageLoader(IPageLoader loader) {
        pageLoader = loader;
    }


}
