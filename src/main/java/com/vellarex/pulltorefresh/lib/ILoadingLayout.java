package com.vellarex.pulltorefresh.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{

    void setLoadingDrawable(Drawable drawable);

    void setLastUpdatedLabel(CharSequence charsequence);

    void setPullLabel(CharSequence charsequence);

    void setRefreshingLabel(CharSequence charsequence);

    void setReleaseLabel(CharSequence charsequence);

    void setTextTypeface(Typeface typeface);
}
