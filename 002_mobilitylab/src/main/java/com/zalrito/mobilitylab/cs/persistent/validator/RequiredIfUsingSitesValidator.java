/*
 * Rejects a null value only when the bound HasStudy reports that it uses sites; any non-null
 * value, or any value while sites are unused, is returned unchanged.
 */
package com.zalrito.mobilitylab.cs.persistent.validator;

import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.gwt.client.gwittir.RequiresContextBindable;

import com.zalrito.mobilitylab.cs.persistent.HasStudy;
import com.totsp.gwittir.client.validator.ValidationException;
import com.totsp.gwittir.client.validator.Validator;

@Reflected
public class RequiredIfUsingSitesValidator implements Validator, RequiresContextBindable<HasStudy> {
	private HasStudy hasStudy;

	public RequiredIfUsingSitesValidator() {
	}

	@Override
	public void setBindable(HasStudy bindable) {
		this.hasStudy = bindable;
	}

	@Override
	public Object validate(Object o) throws ValidationException {
		// Until setBindable has supplied a HasStudy, no check is possible, so every value passes.
		if (hasStudy == null) {
			return o;
		}
		if (hasStudy.usesSites() && o == null) {
			throw new ValidationException("Value is required",
					RequiredIfUsingSitesValidator.class);
		}
		return o;
	}
}
