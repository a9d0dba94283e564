/*
 * Screen of outbound links. onCreate inflates the layout, then initListeners finds eight
 * LinearLayout views and gives each a click handler. Six handlers pass a package id from string
 * resources to linkToApp, which turns it into a market details URI. The other two pass a full URL
 * to openLink. Both methods start an ACTION_VIEW intent and show a short toast instead of crashing
 * when no activity can handle it.
 */
package com.weldevo.bestkeyboardpiano;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import pl.weldevo.bestkeyboardpiano.R;

public class OtherApps extends Activity {

    LinearLayout app1,app2,app3,app4,app5,app6,weldevo,facebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherapps_layout);

        // Must follow setContentView, because findViewById returns null until the layout is
        // inflated and the setOnClickListener calls would then throw.
        initListeners();
    }

    private void initListeners() {
        app1 = findViewById(R.id.app1);
        app2 = findViewById(R.id.app2);
        app3 = findViewById(R.id.app3);
        app4 = findViewById(R.id.app4);
        app5 = findViewById(R.id.app5);
        app6 = findViewById(R.id.app6);

        weldevo = findViewById(R.id.weldevo);
        facebook  =  findViewById(R.id.facebook);

        // getString runs inside each lambda, so the resource is read on every tap rather than once
        // at setup.
        app1.setOnClickListener(view -> linkToApp(getString(R.string.uri_app1)));
        app2.setOnClickListener(view -> linkToApp(getString(R.string.uri_app2)));
        app3.setOnClickListener(view -> linkToApp(getString(R.string.uri_app3)));
        app4.setOnClickListener(view -> linkToApp(getString(R.string.uri_app4)));
        app5.setOnClickListener(view -> linkToApp(getString(R.string.uri_app5)));
        app6.setOnClickListener(view -> linkToApp(getString(R.string.uri_app6)));
        weldevo.setOnClickListener(view -> openLink(getString(R.string.website_url)));
        facebook.setOnClickListener(view -> openLink(getString(R.string.facebook_url)));
    }

    private void linkToApp(String app) {
        String uri="market://details?id="+app;
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(uri));
        try {
            startActivity(browse);
        } 
        catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market scheme. It shows the same message
            // resource as openLink.
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void openLink(String link) {
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(link));
        try {
            startActivity(browse);
        } 
        catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

}
