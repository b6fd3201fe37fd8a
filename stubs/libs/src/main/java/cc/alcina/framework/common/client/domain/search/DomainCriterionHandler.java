// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.domain.DomainFilter;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.search.SearchCriterion;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * Handles one criterion class (SC) in searches of one search definition class:
 * turns a criterion into a DomainFilter on the searched objects. Every concrete
 * subclass is registered under DomainCriterionHandler; the handler for a
 * (definition, criterion) pair is the registered one whose
 * handlesSearchDefinition() / handlesSearchCriterion() are those classes.
 * handlesSearchCriterion() defaults to the class bound to SC by the subclass.
 */
@Registration(DomainCriterionHandler.class)
public abstract class DomainCriterionHandler<SC extends SearchCriterion>
		implements DomainCriterionFilter<SC>, Registration.Ensure {
	/**
	 * Filters the stream by every criterion of the definition that has a
	 * registered handler and sets a condition.
	 */
	public static <T> Stream<T> filter(SearchDefinition definition,
			Stream<T> stream) {
		List<SearchCriterion> criteria = definition.allCriteria()
				.collect(Collectors.toList());
		List<Map.Entry<SearchCriterion, DomainCriterionHandler>> handlers = new ArrayList<>();
		for (SearchCriterion criterion : criteria) {
			forCriterion(definition, criterion).ifPresent(handler -> handlers
					.add(new AbstractMap.SimpleEntry<>(criterion, handler)));
		}
		List<DomainFilter> filters = handlers.stream()
				.sorted(Comparator.comparingInt(e -> e.getValue().queryCost()))
				.map(e -> e.getValue().getFilter(e.getKey()))
				.filter(Objects::nonNull).collect(Collectors.toList());
		for (DomainFilter filter : filters) {
			stream = filter.filter(stream);
		}
		return stream;
	}

	/**
	 * The handler of the criterion's class in searches of the definition's
	 * class, if one is registered.
	 */
	public static Optional<DomainCriterionHandler> forCriterion(
			SearchDefinition definition, SearchCriterion criterion) {
		return Registry.query(DomainCriterionHandler.class).implementations()
				.filter(handler -> handler.handlesSearchDefinition() == definition
						.getClass()
						&& handler.handlesSearchCriterion() == criterion
								.getClass())
				.findFirst();
	}

	public Class<SC> handlesSearchCriterion() {
		return (Class<SC>) resolveTypeArgument(getClass(),
				DomainCriterionHandler.class, 0);
	}

	public abstract Class<? extends SearchDefinition> handlesSearchDefinition();

	/**
	 * The class bound to the index'th type parameter of the generic supertype
	 * by the class (walking its superclasses), or null.
	 */
	static Class resolveTypeArgument(Class<?> clazz, Class<?> genericSupertype,
			int index) {
		Map<TypeVariable, Type> bindings = new HashMap<>();
		Class<?> cursor = clazz;
		while (cursor != null && cursor != genericSupertype) {
			Type superType = cursor.getGenericSuperclass();
			Class<?> superClass = cursor.getSuperclass();
			if (superType instanceof ParameterizedType) {
				Type[] arguments = ((ParameterizedType) superType)
						.getActualTypeArguments();
				TypeVariable[] parameters = superClass.getTypeParameters();
				for (int idx = 0; idx < parameters.length; idx++) {
					Type argument = arguments[idx];
					while (argument instanceof TypeVariable
							&& bindings.containsKey(argument)) {
						argument = bindings.get(argument);
					}
					bindings.put(parameters[idx], argument);
				}
			}
			cursor = superClass;
		}
		if (cursor == null) {
			return null;
		}
		Type bound = bindings.get(genericSupertype.getTypeParameters()[index]);
		if (bound instanceof ParameterizedType) {
			bound = ((ParameterizedType) bound).getRawType();
		}
		return bound instanceof Class ? (Class) bound : null;
	}
}
