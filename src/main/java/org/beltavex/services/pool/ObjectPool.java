package org.beltavex.services.pool;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPool implements IObjectPool {

	/**
	 * Object List
	 */
	@SuppressWarnings("rawtypes")
	private List list = new ArrayList();

	@Override
	public synchronized Object get() {
		// The loop re-checks after every wake-up because notifyAll wakes producers and consumers
		// alike. An interrupt is printed and the wait goes on.
		while (empty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The pool hands out the most recently put object first (LIFO).
		Object obj = list.get(list.size() - 1);
		list.remove(list.size() - 1);
		// wake producers waiting for free space
		notifyAll();
		return obj;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized void put(Object obj) {
		// Blocks while size is at or above maxSize (default 13).
		while (full()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		list.add(obj);
		// wake consumers waiting for an object
		notifyAll();
	}

	@Override
	public synchronized boolean empty() {
		if (list.size() == 0)
			return true;
		return false;
	}

	@Override
	public synchronized boolean full() {
		if (list.size() >= maxSize)
			return true;
		return false;
	}

	@Override
	public synchronized int size() {
		return list.size();
	}

	@SuppressWarnings("unchecked")
	public synchronized Object get(int i) {
		return this.list.get(i);
	}

	@Override
	public synchronized boolean remove(int i) {
		this.list.remove(i);
		// wake producers waiting for free space
		notifyAll();
		return true;
	}

	/**
	 * Object Size default 13
	 */
	private int maxSize = 13;

	public void setMaxSize(int size) {
		maxSize = size;
	}

	public int getMaxSize() {
		return maxSize;
	}

}
