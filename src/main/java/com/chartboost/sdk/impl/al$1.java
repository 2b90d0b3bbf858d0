package com.chartboost.sdk.impl;

import android.content.Context;
import android.view.MotionEvent;

class al$1 extends bk
{

    al$1(al al1, Context context)
    {
        super(context);
        this.val$a = al1;
    }

    @Override
    protected void a(MotionEvent event)
    {
        // Disabled before the follow-up call runs, not after it.
        al.a(val$a).setEnabled(false);
        al.b(val$a).p().i();
    }

    final al val$a;
}
