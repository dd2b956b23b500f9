/*
 * Constructs a widget from the values of its descriptor.
 */
package com.dalvelia.ui;

public interface IWidgetConstr {

	IWidget createWidget(WidgetDescr descr);
}
