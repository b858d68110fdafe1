package com.quadetra.custom;

import androidx.leanback.widget.RowHeaderPresenter;

/**
 * The row header of ChannelFragment: the header's name as text.
 */
public class IconHeaderItemPresenter extends RowHeaderPresenter {
}
