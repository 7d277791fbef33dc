/*
 * Routes events to listeners through two static maps kept in step: one from each listener to its
 * sorted, de-duplicated events, and one from each event to its listener set. SendEvent calls the
 * set's listeners synchronously on the caller's thread. Register edits the sets at once, while
 * Unregister drops the listener entry at once and posts the set removals to the UI thread. While
 * an event is being sent, changes to that event's set go to a copy instead.
 */
package com.app.stealthmail.events.ui;

import com.app.stealthmail.utils.eUtilsUiThread;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class eEventRouter {

	@NotNull
	private static final String TAG = eEventRouter.class.getSimpleName();

	/* ========================================================================================= *
	 * Data
	 * ========================================================================================= */
	@Nullable private static eEventType iteration = eEventType.UNDEFINED;
	/**
	 * Unregister removes from this map first, and its posted task reads it again to spot a
	 * listener that registered anew in between.
	 */
	@NotNull  private static final Map<eEventListener,  eEventType[]>          listeners     = new ConcurrentHashMap<>();
	/**
	 * A set that SendEvent is currently iterating is replaced by a copy, never edited in place.
	 */
	@NotNull  private static final Map<eEventType, Collection<eEventListener>> subscriptions = new ConcurrentHashMap<>();

	/* ========================================================================================= *
	 * Interface (Send Event)
	 * ========================================================================================= */
	public static void SendEvent(@NotNull final eEventType event) {
		SendEvent(event, (ePayload) null);
	}

	/**
	 * Returns at once when no listener is subscribed; otherwise each listener runs in set order
	 * before this returns.
	 */
	public static void SendEvent(@NotNull final eEventType event, @Nullable final ePayload payload) {
		final var local_listeners = subscriptions.get(event);
		if(local_listeners == null || local_listeners.isEmpty()){
			return;
		}

		// Marks the event as in flight so that Register and Unregister copy its set instead of
		// mutating it mid-loop, which would make the HashSet iterator throw
		// ConcurrentModificationException.
		final var previous = iteration;
		iteration = event;
		for(final var listener : local_listeners){
			listener.OnEvent(event, payload);
		}
		// Restored rather than cleared, so a nested SendEvent from inside a listener hands the
		// marking back to the outer dispatch.
		iteration = previous;
	}

	/* ========================================================================================= *
	 * Interface (Register / Unregister)
	 * ========================================================================================= */
	public static void Register(@NotNull final eEventListener listener, @NotNull eEventType... events) {
		Objects.requireNonNull(listener);
		// With no events to add, both maps stay untouched.
		if(events.length == 0){
			return;
		}

		events = PrepareEvents(events);
		// An existing entry is combined by concatenating the old and new arrays and preparing them
		// again, e.g. registered [a, b] plus added [b, c] leaves the three distinct values.
		listeners.merge(listener, events, (registered, added) -> PrepareEvents(Merge(registered, added)));

		for(final var event : events) {
			var local_listeners = subscriptions.get(event);
			if(local_listeners == null) {
				local_listeners = new HashSet<>();
				subscriptions.put(event, local_listeners);
			}
			else if(iteration != null && event == iteration) {
				// Copy-on-write for the event being sent: the running loop keeps the old set, so a
				// listener added from inside a handler is first called on the next SendEvent of
				// that event.
				local_listeners = new HashSet<>(local_listeners);
				subscriptions.put(event, local_listeners);
			}
			local_listeners.add(listener);
		}
	}

	public static void Unregister(@NotNull final eEventListener listener) {
		Objects.requireNonNull(listener);
		final var events = listeners.remove(listener);
		eUtilsUiThread.INSTANCE.Post(() -> {
			if(events == null){
				return;
			}
			// If Register ran for this listener before this posted task, events it holds again
			// keep their subscription.
			final var current = listeners.get(listener);
			for(final var event : events){
				if(current != null && Arrays.asList(current).contains(event)){
					continue;
				}
				var local_listeners = subscriptions.get(event);
				if(local_listeners == null || local_listeners.isEmpty()){
					continue;
				}

				if(iteration != null && iteration == event){
					// Creating a copy of the collection allows modifications without causing an exception on the ongoing iteration.
					// Because of the use of a copy, this new value will not affect the iteration that is currently taking place.
					// However, we are not making a copy if there is not iteration that is currently taking place. This allows us to avoid unecessary allocations / copies.
					local_listeners = new HashSet<>(local_listeners);
					subscriptions.put(event, local_listeners);
				}
				local_listeners.remove(listener);
			}
		});
	}

	/* ========================================================================================= *
	 * Utils
	 * ========================================================================================= */
	@NotNull
	public static eEventType[] Merge(@NotNull final eEventType[] A, @NotNull final eEventType... B){
		// Concatenates without de-duplication and may return an input array itself, e.g. [a, b]
		// and [b] give [a, b, b].
		if(A.length == 0){
			return B;
		}
		if(B.length == 0){
			return A;
		}
		final var output = Arrays.copyOf(A, A.length + B.length);
		for(int i = 0, j = A.length, k = B.length; i < k; ++i, ++j){
			output[j] = B[i];
		}
		return output;
	}

	@NotNull
	private static eEventType[] PrepareEvents(@NotNull final eEventType[] events) {
		if (events.length == 1) {
			return events;
		}
		// Sorts the caller's array in place by enum declaration order so that equal values sit
		// next to each other; this first pass only counts the distinct runs.
		Arrays.sort(events);

		eEventType previous = eEventType.UNDEFINED;
		int        size     = 0;
		for(final eEventType event : events) {
			if (previous == event) {
				continue;
			}
			previous = event;
			++size;
		}
		if (size == events.length) {
			return events;
		}

		// Fills from the end backwards, so the result is descending: sorted [a, b, c, c] gives
		// size 3 and output [c, b, a].
		final eEventType[] output = new eEventType[size];
		previous = eEventType.UNDEFINED;
		for (final eEventType event : events) {
			if (previous == event) {
				continue;
			}
			previous = event;
			--size;
			output[size] = event;
		}
		return output;
	}
}
