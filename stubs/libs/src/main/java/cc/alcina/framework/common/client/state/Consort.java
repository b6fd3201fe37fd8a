// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.common.client.util.TopicListener;

/**
 * Runs players by the states they require and provide. The engine behind
 * both names (common.client.state and common.client.consort).
 * <ul>
 * <li>start() makes the consort run: the first player (in the order added)
 * whose required states have all been reached and that has not played yet
 * is played; one player plays at a time. A player has played when it calls
 * wasPlayed (with all its provided states, one state, or none); a
 * RunnablePlayer has also played when its run() returns (reaching no state,
 * or - if isProvidesAllWhenRunReturns() - all its provided states).
 * <li>An EndpointPlayer finishes the consort when it has played, unless it
 * called continueWithNoExit().
 * <li>clearReachedStates() starts over: all states are forgotten and every
 * player may play again (except endpoints that are removed after play).
 * removeStates() forgets some states: the players that provide or need them
 * (and those after them) may play again.
 * <li>Signals (signal(...)) go to the signal handlers registered for them;
 * then the consort goes on playing.
 * <li>Topics: BEFORE_PLAY (the player), AFTER_PLAY (the player), STATES (each
 * state reached), ERROR (the failure, which stops the consort), FINISHED.
 * </ul>
 */
public class Consort<D> {
	public enum TopicChannel {
		STARTED, BEFORE_PLAY, AFTER_PLAY, STATES, ERROR, FINISHED
	}

	private final Object lock = new Object();

	protected final List<Player<D>> players = new ArrayList<>();

	protected final Set<D> reachedStates = new LinkedHashSet<>();

	private final Set<Player<D>> played = new LinkedHashSet<>();

	private final Set<Player<D>> playedAndRemoved = new LinkedHashSet<>();

	private final Map<TopicChannel, Topic<Object>> topics = new EnumMap<>(
			TopicChannel.class);

	private final Map<D, Topic<D>> stateTopics = new LinkedHashMap<>();

	private final List<Object> signalHandlers = new ArrayList<>();

	private Player<D> playing;

	private boolean consuming;

	private int generation;

	private volatile boolean running;

	private volatile boolean finished;

	private boolean throwOnUnableToResolveDependencies;

	public Consort() {
		for (TopicChannel channel : TopicChannel.values()) {
			topics.put(channel, Topic.create());
		}
	}

	public <P extends Player<D>> P addPlayer(P player) {
		synchronized (lock) {
			player.setConsort(this);
			players.add(player);
		}
		return player;
	}

	public void addSignalHandler(ConsortSignalHandler<?> signalHandler) {
		synchronized (lock) {
			signalHandlers.add(signalHandler);
		}
	}

	/**
	 * The listener is told each time the state is reached.
	 */
	public void addStateListener(TopicListener<D> listener, D state) {
		synchronized (lock) {
			stateTopics.computeIfAbsent(state, s -> Topic.create())
					.add(listener);
		}
	}

	/**
	 * Forgets all reached states: the players play again from the start.
	 */
	public void clearReachedStates() {
		synchronized (lock) {
			reachedStates.clear();
			played.clear();
			played.addAll(playedAndRemoved);
			generation++;
			playing = null;
		}
		consume();
	}

	/**
	 * Ends the run (an endpoint was reached).
	 */
	public void finished() {
		boolean wasRunning;
		synchronized (lock) {
			wasRunning = running;
			running = false;
			finished = true;
		}
		if (wasRunning) {
			publish(TopicChannel.FINISHED, this);
		}
	}

	public List<Player<D>> getPlayers() {
		synchronized (lock) {
			return new ArrayList<>(players);
		}
	}

	public Set<D> getReachedStates() {
		synchronized (lock) {
			return new LinkedHashSet<>(reachedStates);
		}
	}

	int generation() {
		synchronized (lock) {
			return generation;
		}
	}

	public boolean isFinished() {
		return this.finished;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean isThrowOnUnableToResolveDependencies() {
		return this.throwOnUnableToResolveDependencies;
	}

	/**
	 * Adds (add true) or removes a listener of the channel.
	 */
	public void listenerDelta(TopicChannel channel, TopicListener listener,
			boolean add) {
		topics.get(channel).delta(listener, add);
	}

	/**
	 * Stops the consort and publishes the failure on ERROR.
	 */
	public void onFailure(Throwable throwable) {
		synchronized (lock) {
			running = false;
			playing = null;
		}
		publish(TopicChannel.ERROR, throwable);
	}

	/**
	 * Forgets the states; the players that provide or need them, and the
	 * players that need what those provide, may play again.
	 */
	public void removeStates(Collection<D> states) {
		synchronized (lock) {
			Set<D> removed = new LinkedHashSet<>(states);
			boolean changed = true;
			while (changed) {
				changed = false;
				for (Player<D> player : players) {
					if (!played.contains(player)) {
						continue;
					}
					boolean affected = player.getRequires().stream()
							.anyMatch(removed::contains)
							|| player.getProvides().stream()
									.anyMatch(removed::contains);
					if (affected) {
						played.remove(player);
						playedAndRemoved.remove(player);
						removed.addAll(player.getProvides());
						changed = true;
					}
				}
			}
			reachedStates.removeAll(removed);
		}
	}

	public void setThrowOnUnableToResolveDependencies(
			boolean throwOnUnableToResolveDependencies) {
		this.throwOnUnableToResolveDependencies = throwOnUnableToResolveDependencies;
	}

	/**
	 * Starts (or restarts) playing.
	 */
	public void start() {
		synchronized (lock) {
			running = true;
			finished = false;
		}
		if (throwOnUnableToResolveDependencies) {
			checkDependencies();
		}
		publish(TopicChannel.STARTED, this);
		consume();
	}

	/**
	 * Tells the consort that the player has played, reaching the states.
	 */
	public void wasPlayed(Player<D> player, Collection<D> states) {
		List<D> newStates = new ArrayList<>();
		boolean finishes = false;
		synchronized (lock) {
			if (player.runGeneration != generation) {
				// played before the states were cleared: out of date
				return;
			}
			played.add(player);
			if (player.isRemoveAfterPlay()) {
				playedAndRemoved.add(player);
			}
			for (D state : states) {
				if (state != null && reachedStates.add(state)) {
					newStates.add(state);
				}
			}
			if (playing == player) {
				playing = null;
			}
			if (player.isEndpoint() && !player.continueWithNoExit) {
				finishes = true;
			}
		}
		for (D state : newStates) {
			publish(TopicChannel.STATES, state);
			Topic<D> topic;
			synchronized (lock) {
				topic = stateTopics.get(state);
			}
			if (topic != null) {
				topic.publish(state);
			}
		}
		publish(TopicChannel.AFTER_PLAY, player);
		if (finishes) {
			finished();
		} else {
			consume();
		}
	}

	private void checkDependencies() {
		Set<D> provided = new LinkedHashSet<>();
		for (Player<D> player : getPlayers()) {
			provided.addAll(player.getProvides());
		}
		for (Player<D> player : getPlayers()) {
			for (D required : player.getRequires()) {
				if (!provided.contains(required)) {
					throw new IllegalStateException(
							"Unable to resolve dependency " + required + " of "
									+ player.getClass().getName());
				}
			}
		}
	}

	/*
	 * Plays eligible players one after another; only one thread does this at
	 * a time, and only one player plays at a time.
	 */
	protected void consume() {
		synchronized (lock) {
			if (consuming) {
				return;
			}
			consuming = true;
		}
		try {
			while (true) {
				Player<D> next;
				synchronized (lock) {
					next = running && playing == null ? nextPlayer() : null;
					if (next == null) {
						consuming = false;
						return;
					}
					playing = next;
					next.runGeneration = generation;
					next.continueWithNoExit = false;
					next.wasPlayedInRun = false;
				}
				publish(TopicChannel.BEFORE_PLAY, next);
				try {
					next.play();
				} catch (Throwable t) {
					onFailure(t);
				}
			}
		} finally {
			synchronized (lock) {
				consuming = false;
			}
		}
	}

	protected void handleSignal(Object signal, AsyncCallback callback) {
		List<Object> handlers;
		synchronized (lock) {
			handlers = new ArrayList<>(signalHandlers);
		}
		for (Object handler : handlers) {
			ConsortSignalHandler signalHandler = (ConsortSignalHandler) handler;
			if (signal != null && signal.equals(signalHandler.handlesSignal())) {
				signalHandler.signal(this, callback);
			}
		}
		synchronized (lock) {
			if (!running) {
				running = true;
				finished = false;
			}
		}
		consume();
	}

	private Player<D> nextPlayer() {
		Player<D> next = null;
		for (Player<D> player : players) {
			if (!played.contains(player)
					&& reachedStates.containsAll(player.getRequires())
					&& (next == null || player.getPriority() > next.getPriority())) {
				next = player;
			}
		}
		return next;
	}

	/**
	 * Publishes the message on the channel (e.g. a nested consort passing on
	 * its players).
	 */
	public void publishTopic(TopicChannel channel, Object message) {
		publish(channel, message);
	}

	private void publish(TopicChannel channel, Object message) {
		topics.get(channel).publish(message);
	}
}
