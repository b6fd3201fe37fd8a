/*
 * Shows a validation message as a div appended to the failing widget's parent element and removes
 * it on resolve. Each instance tracks only its most recent message element. The provider's builder
 * creates a new instance for each feedback request.
 */
package com.zalrito.mobilitylab.cs.ui.dirndl.impl;

import cc.alcina.framework.gwt.client.util.GwtDomUtils;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.totsp.gwittir.client.validator.AbstractValidationFeedback;
import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.ValidationFeedback;

public class ErtValidationFeedback extends AbstractValidationFeedback {
    /**
     * Holds the message last shown by this instance, or null if none has been shown yet.
     */
    private Element validationElement = null;

    @Override
    public void handleException(Object source, ValidationException exception) {
        Widget widget = (Widget) source;
        // Removes any earlier message first, so repeated failures replace the message instead of
        // stacking copies.
        resolve(source);
        // A widget inside a hidden ancestor chain gets no message, though any earlier message has
        // already been removed.
        if (!GwtDomUtils.isVisibleAncestorChain(widget.getElement())) {
            return;
        }
        Element parentElement = widget.getElement().getParentElement();
        validationElement = Document.get().createElement("div");
        validationElement.setClassName("es-form-message  -es-invalid");
        Element validationPara = Document.get().createElement("p");
        // The message text comes from the exception through the base class's getMessage.
        validationPara.setInnerText(getMessage(exception));
        validationElement.appendChild(validationPara);
        parentElement.appendChild(validationElement);
    }

    @Override
    public void resolve(Object source) {
        // Before the first message is shown there is nothing to remove.
        if (validationElement != null) {
            validationElement.removeFromParent();
        }
    }

    public static class ProviderImpl implements ValidationFeedback.Provider {
        @Override
        public ValidationFeedback.Provider.Builder builder() {
            return new BuilderImpl();
        }

        class BuilderImpl extends ValidationFeedback.Provider.Builder {
            @Override
            public ValidationFeedback createFeedback() {
                return new ErtValidationFeedback();
            }
        }
    }
}
