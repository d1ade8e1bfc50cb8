package com.jb.ggbook.ui.component;

/**
 * 占位类，没有任何业务逻辑,仅占位.
 *
 */
class Placeholder {
	
}
