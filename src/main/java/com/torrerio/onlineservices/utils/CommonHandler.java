package com.torrerio.onlineservices.utils;

/** Callback shapes used by OnlineService: no argument, and two arguments. */
public class CommonHandler {
	/**
	 * Holder of nested callback interfaces only; it keeps no state.
	 */
	public interface EmptyArg {
		void handle();
	}

	public interface TwoArg<A, B> {
		void handle(A a, B b);
	}
}
