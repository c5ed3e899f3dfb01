/*
 * Forwards every click to k.access$4900 with the owner and the fixed argument 1, ignoring the
 * clicked view.
 */
package com.igaworks.adpopcorn.activity.b;

import android.view.View;

class OnOneClickListener implements View.OnClickListener {
	final k owner;

    OnOneClickListener(k owner) {
        super();
        this.owner = owner;
    }

    public void onClick(View view) {
        k.access$4900(owner, 1);
    }
}
