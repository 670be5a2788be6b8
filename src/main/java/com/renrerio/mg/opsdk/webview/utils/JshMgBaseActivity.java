/*
 * Base activity for web container pages; it stores itself in the protected context field during
 * onCreate, so subclasses can use that field once super.onCreate has run.
 */
package com.renrerio.mg.opsdk.webview.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * web容器页面的基类
 */
public class JshMgBaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
