// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import java.util.Arrays;

import com.totsp.gwittir.client.validator.ValidationException;

import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.gwt.client.gwittir.widget.FileData;

/**
 * Checks a chosen file (FileData). Parameters: "required" (a file must be
 * chosen) and "extensions" (comma-separated; the file name must end in one of
 * them, case-insensitive).
 */
public class FileSelectorValidator implements ParameterisedValidator {
	public static final String PARAM_EXTENSIONS = "extensions";

	public static final String PARAM_REQUIRED = "required";

	private String[] extensions = new String[0];

	private boolean required;

	@Override
	public void setParameters(NamedParameter[] parameters) {
		String extensionList = ParameterisedValidator.stringParameter(parameters,
				PARAM_EXTENSIONS);
		extensions = extensionList == null || extensionList.isBlank()
				? new String[0]
				: Arrays.stream(extensionList.split(",")).map(String::trim)
						.map(String::toLowerCase).toArray(String[]::new);
		required = parameters != null && Arrays.stream(parameters)
				.anyMatch(p -> p.name().equals(PARAM_REQUIRED) && p.booleanValue());
	}

	@Override
	public Object validate(Object value) throws ValidationException {
		FileData fileData = (FileData) value;
		if (fileData == null || fileData.getFileName() == null) {
			if (required) {
				throw new ValidationException("A file is required",
						FileSelectorValidator.class);
			}
			return value;
		}
		if (extensions.length > 0 && !Arrays.asList(extensions)
				.contains(fileData.getExtension())) {
			throw new ValidationException(
					"The file must be of type ." + String.join(", .", extensions),
					FileSelectorValidator.class);
		}
		return value;
	}
}
