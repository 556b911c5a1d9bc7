package com.dorrezo.reader.ui.dialogFragment;

/**
 * Dialog 交互接口，子类接口如果需要定制化添加子方法
 */
public interface BaseDialogInteraction {
}
