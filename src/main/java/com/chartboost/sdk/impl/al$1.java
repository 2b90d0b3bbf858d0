/*
 * Subclass of bk tied to one al instance; its a hook acts on that al when a motion event arrives.
 */
package com.chartboost.sdk.impl;

import android.content.Context;
import android.view.MotionEvent;

class al$1 extends bk
{

    al$1(al ad, Context context)
    {
        super(context);
        this.ad = ad;
    }

    @Override
    protected void a(MotionEvent event)
    {
        // Disables the object from al.a, then calls i through al.b, whatever the event's content.
        al.a(ad).setEnabled(false);
        al.b(ad).p().i();
    }

    final al ad;
}
