package com.midetro.applist.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base for the app's screens; it adds nothing yet.
 */
public class Activity_Base extends AppCompatActivity
{
}
