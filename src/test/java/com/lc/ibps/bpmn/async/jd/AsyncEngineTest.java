/*
 * Checks that AsyncEngine.execute delivers to each callback invocation the result of its own
 * wrapper. Three wrappers share one worker and one callback, and differ only in their input of 1
 * to 3. The worker multiplies its input by 10 and throws for input 3. The callback records each
 * outcome in a map keyed by input, so every outcome can be asserted separately.
 */
package com.lc.ibps.bpmn.async.jd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jd.platform.async.callback.ICallback;
import com.jd.platform.async.callback.IWorker;
import com.jd.platform.async.worker.WorkResult;
import com.jd.platform.async.wrapper.WorkerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

public class AsyncEngineTest {

	@Test
	@SuppressWarnings("rawtypes")
	public void eachCallbackReceivesItsOwnWorkersResult() throws Exception {
		Map<Integer, Integer> results = new ConcurrentHashMap<Integer, Integer>();
		IWorker<DefaultEntity<Integer, Integer>, Integer> worker = new IWorker<DefaultEntity<Integer, Integer>, Integer>() {
			@Override
			public Integer action(DefaultEntity<Integer, Integer> entity, Map<String, WorkerWrapper> all) {
				if (entity.getInput() == 3) {
					// Input 3 exercises the failure path, so the callback receives success as
					// false.
					throw new IllegalStateException("boom");
				}
				return entity.getInput() * 10;
			}

			@Override
			public Integer defaultValue() {
				// On failure the test expects the callback's WorkResult to carry this value, which
				// leads to the -100 asserted for input 3.
				return -1;
			}
		};
		ICallback<DefaultEntity<Integer, Integer>, Integer> callback = new DefaultCallback<Integer, Integer>() {
			private static final long serialVersionUID = 1L;

			@Override
			public void result(boolean success, DefaultEntity<Integer, Integer> param, WorkResult<Integer> workResult) {
				// Failed results are scaled by 100 so they cannot be mistaken for a success: input
				// 3 gives -1 * 100 = -100, while inputs 1 and 2 give 10 and 20 unchanged.
				results.put(param.getInput(), success ? workResult.getResult() : workResult.getResult() * 100);
			}
		};
		List<WorkerWrapper> wrappers = new ArrayList<WorkerWrapper>();
		// All three wrappers use the same worker and callback instances, so the per-wrapper param
		// is the only thing that routes each result to the right key.
		for (int i = 1; i <= 3; i++) {
			wrappers.add(new WorkerWrapper.Builder<DefaultEntity<Integer, Integer>, Integer>().worker(worker).callback(callback)
					.param(new DefaultEntity<Integer, Integer>(i)).build());
		}
		// The assertions run right after this call, so they rely on every callback having run
		// before execute returns.
		AsyncEngine.execute(5000, wrappers);
		assertEquals(10, results.get(1));
		assertEquals(20, results.get(2));
		assertEquals(-100, results.get(3));
	}
}
