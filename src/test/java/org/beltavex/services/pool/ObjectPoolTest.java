/*
 * Checks that ObjectPool hands objects out last-in first-out, makes a consumer wait on an empty
 * pool and a producer wait on a full one, and supports index-based get and remove, where a removal
 * wakes a waiting producer. The waiting helper starts a thread and returns only once that thread
 * is parked, so the main thread acts on a blocked peer.
 */
package org.beltavex.services.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {

	private static Thread waiting(Runnable job) throws InterruptedException {
		Thread t = new Thread(job);
		t.start();
		while (t.getState() != Thread.State.WAITING) Thread.sleep(5);
		return t;
	}

	@Test(timeout = 10000)
	public void handsOutLastInFirstAndBlocksWhenEmptyOrFull() throws Exception {
		final ObjectPool pool = new ObjectPool();
		pool.put("a");
		pool.put("b");
		pool.put("c");
		assertEquals("c", pool.get());
		assertEquals("b", pool.get());
		assertEquals("a", pool.get());

		final Object[] got = new Object[1];
		Thread consumer = waiting(new Runnable() {
			public void run() {
				got[0] = pool.get();
			}
		});
		pool.put("x");
		consumer.join();
		assertEquals("x", got[0]);

		// With capacity 1 and "first" inside, the next put blocks, so size stays 1 while the
		// producer waits.
		pool.setMaxSize(1);
		pool.put("first");
		Thread producer = waiting(new Runnable() {
			public void run() {
				pool.put("second");
			}
		});
		assertEquals(1, pool.size());
		assertEquals("first", pool.get());
		producer.join();
		assertEquals("second", pool.get());
	}

	@Test(timeout = 10000)
	public void indexAccessAndState() throws Exception {
		final ObjectPool pool = new ObjectPool();
		assertTrue(pool.empty());
		pool.setMaxSize(2);
		pool.put("a");
		assertFalse(pool.full());
		pool.put("b");
		assertTrue(pool.full());
		// Index 0 is the earliest put still held, unlike get(), which takes the latest.
		assertEquals("a", pool.get(0));
		assertEquals("b", pool.get(1));
		assertTrue(pool.remove(0));
		assertEquals(1, pool.size());
		assertEquals("b", pool.get(0));
		assertFalse(pool.full());
		assertFalse(pool.empty());

		// remove by index frees room for a producer waiting on a full pool
		pool.put("c");
		Thread producer = waiting(new Runnable() {
			public void run() {
				pool.put("d");
			}
		});
		assertTrue(pool.remove(0));
		producer.join();
		// After "b" is removed the pool holds only "c", so the woken producer's "d" lands at index
		// 1.
		assertEquals("d", pool.get(1));
	}

}
