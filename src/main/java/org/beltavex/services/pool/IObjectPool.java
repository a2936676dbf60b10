package org.beltavex.services.pool;

/**
 * A bounded pool that producer threads put objects into and consumer threads get them from
 */
public interface IObjectPool {

	/**
	 * Takes an object out, waiting while the pool is empty
	 */
	public Object get();

	/**
	 * Adds an object, waiting while the pool is full
	 */
	public void put(Object obj);

	public boolean empty();

	public boolean full();

	public int size();

	public boolean remove(int i);

}
