/*
 * Tests the call screening service against blocking rules written through RuleRepository. Before
 * each test the call filter preferences are cleared, the call filter is turned on in fresh
 * settings and the service is created. screen() builds an incoming call for a number, passes it to
 * onScreenCall and reads back whether the response disallowed it. The rules cover a single number,
 * a custom day-and-time schedule, hidden numbers and a group. After each test the service
 * scheduler and the repository executor are drained so delayed log writes end.
 */
package tr.com.pelvedor.mobilesecurity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.telecom.Call;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;
import unnamed.BlockingRule;
import unnamed.CallLogEntry;

@RunWith(RobolectricTestRunner.class)
public class CallFilterServiceTest {
    private static final String NUMBER = "+905321234567";

    private RuleRepository repository;
    private CallFilterService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing callfilter_prefs and nulling the settings singleton keep the rules and settings
        // of one test out of the next.
        app.getSharedPreferences("callfilter_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        ElvaLinSettings.instance = null;
        ElvaLinSettings.getInstance().setCallFilter(true);
        repository = new RuleRepository(app);
        service = Robolectric.buildService(CallFilterService.class).create().get();
    }

    @After
    public void finishLogging() throws Exception {
        // Lets the delayed log writes end before the next test starts.
        service.scheduler.shutdown();
        service.scheduler.awaitTermination(5, TimeUnit.SECONDS);
        // Waiting on an empty task's future lets the log writes already queued on the repository
        // executor run first when that executor runs tasks in order.
        repository.executor.submit(() -> { }).get();
    }

    /**
     * Builds a rule with id 1 and the action Blocked; callers then fill in the number, name or
     * schedule fields the rule type needs.
     */
    private static BlockingRule rule(String type, String schedule) {
        BlockingRule rule = new BlockingRule();
        rule.id = 1;
        rule.type = type;
        rule.action = "Blocked";
        rule.schedule = schedule;
        return rule;
    }

    private boolean screen(String number) {
        service.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .build());
        // The last response's disallow flag is true when the call was blocked, false when it was
        // let through.
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall();
    }

    @Test
    public void blocksAndLogsTheRuleNumberAndPassesOthers() throws Exception {
        BlockingRule rule = rule("Person", "Always");
        rule.number = NUMBER;
        repository.writeRules(Collections.singletonList(rule));

        assertTrue(screen(NUMBER));
        assertFalse(screen("+905421234567"));

        // The service writes its log entries 750 ms after answering.
        List<CallLogEntry> logs = repository.readCallLogs();
        // Polls up to 50 times, 100 ms apart, about 5 s, which covers the delayed writes.
        for (int i = 0; i < 50 && logs.size() < 2; i++) {
            Thread.sleep(100);
            logs = repository.readCallLogs();
        }
        assertEquals(2, logs.size());
        // The first log is the blocked call, carrying the rule's id; the second, from the
        // unmatched number, is logged as Incoming.
        assertEquals(NUMBER, logs.get(0).number);
        assertEquals("Blocked", logs.get(0).direction);
        assertEquals(Integer.valueOf(1), logs.get(0).ruleId);
        assertEquals("Incoming", logs.get(1).direction);
    }

    @Test
    public void customScheduleOutsideItsHoursDoesNotBlock() {
        BlockingRule rule = rule("Person", "Custom");
        rule.number = NUMBER;
        rule.days = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";
        LocalTime now = LocalTime.now();
        // %tR formats a time as HH:MM, so at 13:05 the window is 14:05-15:05; it never contains
        // the current time, even near midnight, on any of the listed days.
        rule.timeRange = String.format("%tR-%tR", now.plusHours(1), now.plusHours(2));
        repository.writeRules(Collections.singletonList(rule));

        assertFalse(screen(NUMBER));
    }

    @Test
    public void shortNumbersAreNotHiddenAndRangesFromMidnightHold() {
        repository.writeRules(Collections.singletonList(rule("Hidden Numbers", "Always")));
        // An empty number counts as hidden and is blocked; the four-digit short number is not.
        assertTrue(screen(""));
        assertFalse(screen("1234"));

        // 07:00 falls in 00:00-08:00, so a range that starts at midnight holds.
        assertTrue(service.isTimeInRange("07:00", "00:00", "08:00"));
    }

    @Test
    public void groupRuleBlocksEveryNumberOfTheGroup() {
        BlockingRule rule = rule("Group", "Always");
        rule.name = "Family";
        // The group's numbers list holds a single JSON array string containing both numbers, not
        // one entry per number.
        rule.numbers = Collections.singletonList(new Gson().toJson(Arrays.asList(NUMBER, "+905421234567")));
        repository.writeRules(Collections.singletonList(rule));

        assertTrue(screen(NUMBER));
        assertTrue(screen("+905421234567"));
        // A number outside the group is let through.
        assertFalse(screen("+905431234567"));
    }
}
