/*
 * Groups resource ids for six visual styles, indexed 0 to 5, together with tab titles and font
 * sizes, as interface constants. The style arrays line up, so one index picks matching colors and
 * icons across all of them. A new style must be added at the same position in every style array
 * and in each row of bottomMenuIcons. As interface fields, all of these are implicitly public,
 * static and final.
 */
package com.dorrezo.writer.ui;

import com.dorrezo.writer.R;

public interface StyleResources {

    /**
     * Labels for three tabs, in this order: drafts box, published chapters, recycle bin. A tab
     * index picks its label.
     */
    String[] tabTitles = new String[]{
            "草稿箱",
            "已发布章节",
            "回收站",
    };

    String[] postReplyTabTitles = new String[]{
            "我发布的",
            "我回复的"
    };

    /**
     * These are color resource ids, not color values. Resolve them with getResources().getColor
     * before passing them to methods that take a color int, such as setTopBarColor.
     */
    int[] paintColors = new int[]{
            R.color.style0_paint,
            R.color.style1_paint,
            R.color.style2_paint,
            R.color.style3_paint,
            R.color.style4_paint,
            R.color.style5_paint,
    };

    /**
     * Secondary paint color resource for each style, indexed like paintColors.
     */
    int[] subPaintColors = new int[]{
            R.color.style0_sub_paint,
            R.color.style1_sub_paint,
            R.color.style2_sub_paint,
            R.color.style3_sub_paint,
            R.color.style4_sub_paint,
            R.color.style5_sub_paint,
    };

    /**
     * Chapter-top paint color resource for each style, indexed the same way.
     */
    int[] chapterTopPaintColors = new int[]{
            R.color.style0_chapter_top_paint,
            R.color.style1_chapter_top_paint,
            R.color.style2_chapter_top_paint,
            R.color.style3_chapter_top_paint,
            R.color.style4_chapter_top_paint,
            R.color.style5_chapter_top_paint,
    };

    /**
     * Background color resource for each style; for example, style 3 maps to style3_bg.
     */
    int[] backgroundColors = new int[]{
            R.color.style0_bg,
            R.color.style1_bg,
            R.color.style2_bg,
            R.color.style3_bg,
            R.color.style4_bg,
            R.color.style5_bg,
    };

    /**
     * Bottom background color resource for each style.
     */
    int[] bottomBackgroundColors = new int[]{
            R.color.style0_bottom_bg,
            R.color.style1_bottom_bg,
            R.color.style2_bottom_bg,
            R.color.style3_bottom_bg,
            R.color.style4_bottom_bg,
            R.color.style5_bottom_bg,
    };

    /**
     * Redo drawable for each style, paired by index with undoIcons.
     */
    int[] redoIcons = new int[]{
            R.drawable.ic_redo_0,
            R.drawable.ic_redo_1,
            R.drawable.ic_redo_2,
            R.drawable.ic_redo_3,
            R.drawable.ic_redo_4,
            R.drawable.ic_redo_5,
    };

    /**
     * Undo drawable for each style.
     */
    int[] undoIcons = new int[]{
            R.drawable.ic_undo_0,
            R.drawable.ic_undo_1,
            R.drawable.ic_undo_2,
            R.drawable.ic_undo_3,
            R.drawable.ic_undo_4,
            R.drawable.ic_undo_5,
    };

    /**
     * Left volume icon used in chapter editing, one per style; paired by index with
     * chapterEditVolRightIcons.
     */
    int[] chapterEditVolLeftIcons = new int[]{
            R.drawable.ic_chapter_edit_vol_left_0,
            R.drawable.ic_chapter_edit_vol_left_1,
            R.drawable.ic_chapter_edit_vol_left_2,
            R.drawable.ic_chapter_edit_vol_left_3,
            R.drawable.ic_chapter_edit_vol_left_4,
            R.drawable.ic_chapter_edit_vol_left_5,
    };

    /**
     * Right volume icon used in chapter editing, one per style.
     */
    int[] chapterEditVolRightIcons = new int[]{
            R.drawable.ic_chapter_edit_vol_right_0,
            R.drawable.ic_chapter_edit_vol_right_1,
            R.drawable.ic_chapter_edit_vol_right_2,
            R.drawable.ic_chapter_edit_vol_right_3,
            R.drawable.ic_chapter_edit_vol_right_4,
            R.drawable.ic_chapter_edit_vol_right_5,
    };

    /**
     * The outer index picks the menu entry, in the order option, setting, edit, delete. The inner
     * index picks the style. For example, bottomMenuIcons[2][5] is ic_bottom_edit_5.
     */
    int[][] bottomMenuIcons = new int[][]{
            new int[]{
                    R.drawable.ic_bottom_option_0,
                    R.drawable.ic_bottom_option_1,
                    R.drawable.ic_bottom_option_2,
                    R.drawable.ic_bottom_option_3,
                    R.drawable.ic_bottom_option_4,
                    R.drawable.ic_bottom_option_5,
            },
            new int[]{
                    R.drawable.ic_bottom_setting_0,
                    R.drawable.ic_bottom_setting_1,
                    R.drawable.ic_bottom_setting_2,
                    R.drawable.ic_bottom_setting_3,
                    R.drawable.ic_bottom_setting_4,
                    R.drawable.ic_bottom_setting_5,
            },
            new int[]{
                    R.drawable.ic_bottom_edit_0,
                    R.drawable.ic_bottom_edit_1,
                    R.drawable.ic_bottom_edit_2,
                    R.drawable.ic_bottom_edit_3,
                    R.drawable.ic_bottom_edit_4,
                    R.drawable.ic_bottom_edit_5,
            },
            new int[]{
                    R.drawable.ic_bottom_del_0,
                    R.drawable.ic_bottom_del_1,
                    R.drawable.ic_bottom_del_2,
                    R.drawable.ic_bottom_del_3,
                    R.drawable.ic_bottom_del_4,
                    R.drawable.ic_bottom_del_5,
            }
    };

    /**
     * Seven sizes from 12 to 24 in steps of 2, not tied to style: index 0 gives 12 and index 6
     * gives 24. No unit is set here.
     */
    int[] fontSizes = new int[]{12, 14, 16, 18, 20, 22, 24};

    /**
     * High-brightness icon for each style, paired with lightLowIcons.
     */
    int[] lightHighIcons = new int[]{
            R.drawable.ic_light_high_0,
            R.drawable.ic_light_high_1,
            R.drawable.ic_light_high_2,
            R.drawable.ic_light_high_3,
            R.drawable.ic_light_high_4,
            R.drawable.ic_light_high_5,
    };
    /**
     * Low-brightness icon for each style.
     */
    int[] lightLowIcons = new int[]{
            R.drawable.ic_light_low_0,
            R.drawable.ic_light_low_1,
            R.drawable.ic_light_low_2,
            R.drawable.ic_light_low_3,
            R.drawable.ic_light_low_4,
            R.drawable.ic_light_low_5,
    };
    /**
     * Large-font icon for each style, paired with fontSmallIcons.
     */
    int[] fontBigIcons = new int[]{
            R.drawable.ic_font_big_0,
            R.drawable.ic_font_big_1,
            R.drawable.ic_font_big_2,
            R.drawable.ic_font_big_3,
            R.drawable.ic_font_big_4,
            R.drawable.ic_font_big_5,
    };
    /**
     * Small-font icon for each style.
     */
    int[] fontSmallIcons = new int[]{
            R.drawable.ic_font_small_0,
            R.drawable.ic_font_small_1,
            R.drawable.ic_font_small_2,
            R.drawable.ic_font_small_3,
            R.drawable.ic_font_small_4,
            R.drawable.ic_font_small_5,
    };

    /**
     * Seekbar progress drawable for each style; the same index picks the matching thumb in
     * seekbarThumbDrawables.
     */
    int[] poSeekbarDrawables = new int[]{
            R.drawable.po_seekbar_0,
            R.drawable.po_seekbar_1,
            R.drawable.po_seekbar_2,
            R.drawable.po_seekbar_3,
            R.drawable.po_seekbar_4,
            R.drawable.po_seekbar_5,
    };
    /**
     * Seekbar thumb drawable for each style.
     */
    int[] seekbarThumbDrawables = new int[]{
            R.drawable.seekbar_thum_0,
            R.drawable.seekbar_thum_1,
            R.drawable.seekbar_thum_2,
            R.drawable.seekbar_thum_3,
            R.drawable.seekbar_thum_4,
            R.drawable.seekbar_thum_5,
    };

    /**
     * Copy option icon for each style.
     */
    int[] optionCopyIcons = new int[]{
            R.drawable.ic_option_copy_0,
            R.drawable.ic_option_copy_1,
            R.drawable.ic_option_copy_2,
            R.drawable.ic_option_copy_3,
            R.drawable.ic_option_copy_4,
            R.drawable.ic_option_copy_5,
    };

    /**
     * Outline option icon for each style.
     */
    int[] optionOutlineIcons = new int[]{
            R.drawable.ic_option_outline_0,
            R.drawable.ic_option_outline_1,
            R.drawable.ic_option_outline_2,
            R.drawable.ic_option_outline_3,
            R.drawable.ic_option_outline_4,
            R.drawable.ic_option_outline_5,
    };

}
