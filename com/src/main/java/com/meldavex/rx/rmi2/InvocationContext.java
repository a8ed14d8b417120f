/*
 * Keeps a per-thread stack of the clients whose invocations are in progress, so code running
 * inside a call can ask which client it is serving. With nothing pushed, the local end point is
 * returned instead. Each push must be matched by a pop on the same thread.
 */
package com.meldavex.rx.rmi2;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;

class InvocationContext
{
	@NotNull
	private static final ThreadLocal<Stack<InvocationClient>> threadLocalEndPoint = new ThreadLocal<>();


	private InvocationContext() {}


	static void push(InvocationClient endPoint) {
		Stack<InvocationClient> stack = threadLocalEndPoint.get();
		if(stack == null) {
			stack = new Stack<>();
			threadLocalEndPoint.set(stack);
		}

		stack.push(endPoint);
	}


	/**
	 * Throws if this thread has no unmatched push.
	 */
	static InvocationEndPoint pop() throws IllegalStateException {
		Stack<InvocationClient> stack = threadLocalEndPoint.get();
		if(stack == null || stack.isEmpty())
			throw new IllegalStateException("Call to pop() without corresponding call to push()");

		return stack.pop();
	}


	public static InvocationClient getInvocationEndPoint() {
		Stack<InvocationClient> stack = threadLocalEndPoint.get();
		if(stack != null && !stack.isEmpty())
			return stack.peek();

		return InvocationEndPointFactory.getLocal();
	}
}
