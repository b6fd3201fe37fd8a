// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes a list in consecutive slices of at most sliceSize elements, in
 * order; the sub-processor gets each slice and the index of its first
 * element in the list.
 */
public class SliceProcessor<T> {
	public interface SliceSubProcessor<T> {
		void process(List<T> sublist, int startIndex);
	}

	public void process(List<T> list, int sliceSize, SliceSubProcessor<T> subProcessor) {
		if (sliceSize <= 0) {
			throw new IllegalArgumentException("sliceSize must be positive");
		}
		for (int start = 0; start < list.size(); start += sliceSize) {
			int end = Math.min(list.size(), start + sliceSize);
			subProcessor.process(new ArrayList<>(list.subList(start, end)), start);
		}
	}
}
