/*
 * Exercises AsyncRedissonManager's per-app objects in Redis, namely a running-size counter, a rate
 * limiter and a bounded queue, each under a fresh app name, then deletes the keys it created.
 */
package com.lc.ibps.bpmn.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.bpmn.BaseTest;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AsyncRedissonManagerTest extends BaseTest {

	@Autowired
	private AsyncRedissonManager manager;

	@Test
	public void sizeCounterRateLimiterAndBoundedQueue() {
		String app = uid("app");
		// A counter for a new name starts at zero, so +1 gives 1 and -1 returns it to 0.
		assertEquals(1, manager.getSize(app).incrementAndGet());
		assertEquals(0, manager.getSize(app).decrementAndGet());

		manager.initRateLimiter(app, 2, 60);
		assertNotNull(manager.getRateLimiter(app));
		assertTrue(manager.getRateLimiter(app).tryAcquire());
		assertTrue(manager.getRateLimiter(app).tryAcquire());
		// Two permits were granted by initRateLimiter(app, 2, 60), so the third immediate try is
		// refused.
		assertTrue(!manager.getRateLimiter(app).tryAcquire());

		manager.initBoundedQueue(app, 10);
		manager.publishBounded(app, "job-1", 1, TimeUnit.SECONDS);
		assertEquals("job-1", manager.consumeBounded(app, 1, TimeUnit.SECONDS));
		assertNull(manager.consumeBounded(app, 100, TimeUnit.MILLISECONDS));
		String full = uid("app");
		manager.initBoundedQueue(full, 1);
		assertTrue(manager.publishBounded(full, "job-1", 1, TimeUnit.SECONDS));
		// With capacity 1 and job-1 still queued, the second publish gives up after 100 ms and
		// returns false.
		assertFalse(manager.publishBounded(full, "job-2", 100, TimeUnit.MILLISECONDS));
		manager.getRedissonClient().getKeys().deleteByPattern("com.lc.ibps.bpmn.concurrent." + full + ".*");
		manager.getRedissonClient().getKeys().deleteByPattern("com.lc.ibps.bpmn.concurrent." + app + ".*");
	}
}
