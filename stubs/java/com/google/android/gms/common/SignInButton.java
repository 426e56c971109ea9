/*
 * Stand-in for com.google.android.gms.common.SignInButton (Google Play services). Play services is
 * a client of Google's apps and servers, which this machine lacks, so this is a plain Button of our
 * own that shows "Sign in with Google".
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button labelled "Sign in with Google".
 */
public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Sign in with Google");
    }

    /**
     * The plain button looks the same at every size, so the size is not kept.
     */
    public void setSize(int size) {
    }
}
