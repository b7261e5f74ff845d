package com.draroren.shuttle.ui.view;

/**
 * 网页中打开的下一级网页，与 WebViewActivity 相同，取 url、title、flag
 */
public class WebInfoActivity extends WebViewActivity {
}
