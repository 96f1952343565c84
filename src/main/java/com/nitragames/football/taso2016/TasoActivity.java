package com.nitragames.football.taso2016;

import android.os.Bundle;

import cc.midevia.OFActivity;

/**
 * The launcher. Its layout holds the RelativeLayout relativeLayout1 that the views addon fills.
 */
public class TasoActivity extends OFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
