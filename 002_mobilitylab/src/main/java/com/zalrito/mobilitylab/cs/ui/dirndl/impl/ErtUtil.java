/*
 * Adapts a form widget to the app's stylesheet and returns what should be placed in the form,
 * which may be a new wrapper around the argument rather than the argument itself. The caller must
 * use the returned widget. Style names not starting with es- are dropped. Checkboxes, selects and
 * date boxes are wrapped in styled panels, and bound selectors are restyled.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.gwt.client.gwittir.widget.BoundSelector;
import cc.alcina.framework.gwt.client.gwittir.widget.DateBox;
import cc.alcina.framework.gwt.client.util.WidgetUtils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

public class ErtUtil {
    public static Widget cleanupStyles(Widget widget) {
        // The regex must match the whole style string: "gwt-TextBox" is cleared, while "es-input
        // x" is kept because .* also matches spaces.
        if (!widget.getStyleName().matches("es-.*")) {
            widget.setStyleName("");
        }
        Element element = widget.getElement();
        if (element.getTagName().equals("input")) {
            if (element.getAttribute("type").equals("checkbox")) {
                // Checkboxes get a wrapper plus a sibling label element; a click on that label is
                // forwarded to the input through WidgetUtils.click.
                FlowPanel wrapper = new FlowPanel();
                wrapper.setStyleName("es-checkbox");
                wrapper.add(widget);
                FlowPanel panel = new FlowPanel("label");
                panel.addDomHandler((ClickHandler) evt -> WidgetUtils.click(element), ClickEvent.getType());
                wrapper.add(panel);
                widget = wrapper;
            } else {
                widget.addStyleName("es-input");
            }
        } else if (element.getTagName().equals("select")) {
            FlowPanel wrapper = new FlowPanel();
            wrapper.setStyleName("es-select");
            // Multi-select lists get an extra class on the wrapper.
            if (element.hasAttribute("multiple")) {
                wrapper.addStyleName("es-multiple-select");
            }
            wrapper.add(widget);
            widget = wrapper;
        }
        // These checks run on the widget as it stands after the earlier wrapping, not necessarily
        // on the original argument.
        if (widget instanceof DateBox) {
            DateBox dateBox = (DateBox) widget;
            // Each time the picker attaches, its enclosing popup is restyled and forced to display
            // block. The cast requires the picker to sit inside a PopupPanel.
            dateBox.getPicker().addAttachHandler(evt -> {
                PopupPanel ancestorWidget = (PopupPanel) WidgetUtils.getAncestorWidget(dateBox.getPicker(), PopupPanel.class);
                ancestorWidget
                        .setStyleName("datepicker datepicker-dropdown dropdown-menu datepicker-orient-left datepicker-orient-bottom");
                ancestorWidget.getElement().getStyle().setDisplay(Style.Display.BLOCK);
            });
            FlowPanel wrapper = new FlowPanel();
            wrapper.setStyleName("es-date-input");
            wrapper.add(widget);
            widget = wrapper;
        }
        if (widget instanceof BoundSelector) {
            // Replaces every style name on the selector with the two select classes.
            widget.setStyleName("es-select es-selector");
        }
        return widget;
    }
}
