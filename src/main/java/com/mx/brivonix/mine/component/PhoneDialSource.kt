package com.mx.brivonix.mine.component

import wendu.webviewjavascriptbridge.WVJBWebView

/** The page's callPhone request: its payload and its callback. */
class PhoneDialSource(val data: Any?, val callback: WVJBWebView.WVJBResponseCallback<Any>)
