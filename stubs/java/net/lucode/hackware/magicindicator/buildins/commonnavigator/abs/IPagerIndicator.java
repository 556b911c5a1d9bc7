// Stand-in for the MagicIndicator tab-strip library: the mark under the titles that follows the
// pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onTitlesChanged(List<View> titles);

    void onPageScrolled(int position, float offset);
}
