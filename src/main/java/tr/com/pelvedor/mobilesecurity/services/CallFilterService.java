/*
 * Screens incoming calls through Android's call-screening hook. When the filter setting is on,
 * onScreenCall turns the caller's address into E.164 form, or into stripped digits if that fails,
 * and resolves a contact name. collectMatchingRules then gathers every active rule that applies,
 * pickBestRule chooses one, and applyCallResponse turns its action into an allow or disallow
 * response. Whether a rule is active depends on its schedule, today's day name and the current
 * HH:mm time. Each screened call is logged 750 ms later on a single-thread scheduler, which also
 * notifies about blocked incoming calls.
 */
package tr.com.pelvedor.mobilesecurity.services;

import android.content.Context;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telephony.TelephonyManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import tr.com.pelvedor.mobilesecurity.data.RuleRepository;
import tr.com.pelvedor.mobilesecurity.helpers.ElvaLinSettings;

import unnamed.CallerNameResolver;
import unnamed.CallLogEntry;
import unnamed.CallResponder;
import unnamed.CallResponseFactory;
import unnamed.CallDirection;
import unnamed.CallNotifier;
import unnamed.BlockingRule;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import unnamed.RuleAction;
import unnamed.RuleType;
import unnamed.RuleSchedule;
import unnamed.WeekDay;

public class CallFilterService extends CallScreeningService {

  public RuleRepository ruleRepository;
  public CallNotifier callNotifier;
  /**
   * Single worker thread, so delayed log tasks run one at a time in the order their delays expire.
   */
  public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  /**
   * Prefers the SIM's country ISO code and falls back to the network's only when the SIM value is
   * null or not two letters. A usable code is upper-cased, so "tr" becomes "TR". The empty string
   * means no region was found, and formatToE164 then skips its region step.
   */
  public static String getCountryCode(Context context) {
    TelephonyManager tm =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String countryCode = null;
    if (tm != null) countryCode = tm.getSimCountryIso();
    if (countryCode == null || countryCode.length() != 2) {
      if (tm != null) countryCode = tm.getNetworkCountryIso();
    }
    if (countryCode != null && countryCode.length() == 2) {
      return countryCode.toUpperCase(Locale.US);
    }
    return "";
  }

  /**
   * Tries readings in a fixed order and returns the first valid E.164 form, or null if none is
   * valid. The order is: explicit international numbers, then the device region, then a +90 guess
   * for 11-digit numbers starting "05", then the digits with a leading +, then every supported
   * region. Null or blank input returns null at once.
   */
  public static String formatToE164(Context context, String rawNumber) {
    if (rawNumber == null || rawNumber.trim().isEmpty()) return null;
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    // Drops every character except digits and +, so "(0532) 123-4567" becomes "05321234567".
    String number = rawNumber.replaceAll("[^0-9+]", "");
    // A number already marked international is parsed without a region, and "0049..." is first
    // rewritten to "+49...". If that parse is not valid, the method returns null here without
    // trying the later guesses.
    if (number.startsWith("+") || number.startsWith("00")) {
      if (number.startsWith("00")) number = "+" + number.substring(2);
      try {
        PhoneNumber pn = phoneUtil.parse(number, null);
        if (phoneUtil.isValidNumber(pn)) {
          return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
      } catch (NumberParseException ignored) {
      }
      return null;
    }
    // The next block is skipped when getCountryCode found no two-letter code.
    String regionCode = CallFilterService.getCountryCode(context);
    if (!regionCode.isEmpty()) {
      try {
        PhoneNumber pn = phoneUtil.parse(number, regionCode);
        if (phoneUtil.isValidNumber(pn)) {
          return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
      } catch (NumberParseException ignored) {
      }
    }
    // Turkish mobile number written with a leading 0
    if (number.length() == 11 && number.startsWith("0") && number.charAt(1) == '5') {
      // Example: "05321234567" passes the length and "05" checks and becomes the guess
      // "+905321234567".
      String noZero = number.substring(1);
      String guess = "+90" + noZero;
      try {
        PhoneNumber pn = phoneUtil.parse(guess, null);
        if (phoneUtil.isValidNumber(pn)) {
          return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
      } catch (NumberParseException ignored) {
      }
    }
    try {
      // Covers digits that already carry a country code but lack the plus, such as "905321234567".
      PhoneNumber pn = phoneUtil.parse("+" + number, null);
      if (phoneUtil.isValidNumber(pn)) {
        return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
      }
    } catch (NumberParseException ignored) {
    }
    // The first region, in the set's iteration order, under which the digits form a valid number
    // decides the result.
    for (String r : phoneUtil.getSupportedRegions()) {
      try {
        PhoneNumber pn = phoneUtil.parse(number, r);
        if (phoneUtil.isValidNumber(pn)) {
          return phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
      } catch (NumberParseException ignored) {
      }
    }
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every rule lookup and log write goes through these two fields, so they must be set before
    // any screening runs.
    ruleRepository = new RuleRepository(getApplicationContext());
    callNotifier = new CallNotifier(this);
  }

  @Override
  public void onDestroy() {
    // shutdown refuses new log tasks, but under the executor's default policy, log tasks that are
    // already delayed still run.
    scheduler.shutdown();
    super.onDestroy();
  }

  /**
   * Only a BLOCK action disallows the call; ALLOW and any other action value leave it allowed. The
   * rule's action must not be null, because equals is called on it.
   */
  public final void applyCallResponse(BlockingRule rule, CallResponse.Builder builder) {
    if (rule.action.equals(RuleAction.BLOCK.getValue())) {
      builder.setDisallowCall(true);
    } else if (rule.action.equals(RuleAction.ALLOW.getValue())) {
      builder.setDisallowCall(false);
    } else {
      builder.setDisallowCall(false);
    }
  }

  /**
   * Scans group rules in the order the repository returns them and returns the first whose stored
   * list contains phoneNumber exactly. Null or blank input, or no group rules at all, gives null.
   */
  public final BlockingRule findGroupRuleForNumber(String phoneNumber) {
    if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
      return null;
    }
    List<BlockingRule> allGroupRules = ruleRepository.getRulesByGroup(RuleType.GROUP.getValue());
    if (allGroupRules == null || allGroupRules.isEmpty()) {
      return null;
    }
    for (BlockingRule groupRule : allGroupRules) {
      if (groupRule.numbers != null && !groupRule.numbers.isEmpty()) {
        try {
          // Only the first element of a group's numbers list is read, as a JSON array of strings.
          // The match is plain string equality, so the stored form must equal the normalized
          // caller number.
          String json = groupRule.numbers.get(0);
          java.util.List<String> numbers =
              new com.google.gson.Gson()
                  .fromJson(
                      json,
                      new com.google.gson.reflect.TypeToken<java.util.List<String>>() {}.getType());
          if (numbers != null && numbers.contains(phoneNumber)) {
            return groupRule;
          }
        } catch (Exception e) {
          // A malformed entry is logged and that group is skipped, so the scan carries on with the
          // next group.
          android.util.Log.e(
              "CallFilterService",
              "Grup numaraları JSON parse hatası: " + e.getMessage());
        }
      }
    }
    return null;
  }

  /**
   * Appends each applicable active rule in this order: all-numbers; hidden-numbers, only when
   * there is no number; the rule for the exact number; unknown-numbers when no contact name was
   * found; known-numbers when one was; and the first matching group. The order matters because
   * pickBestRule returns the first ALLOW it meets.
   */
  public final void collectMatchingRules(String cleanNumber, String contactName,
          java.util.List<BlockingRule> matchingRules) {
    BlockingRule allRule = ruleRepository.findRuleByType(RuleType.ALL_NUMBERS.getValue());
    if (allRule != null && isRuleActive(allRule)) {
      matchingRules.add(allRule);
    }
    if (cleanNumber == null || cleanNumber.trim().isEmpty()) {
      BlockingRule hiddenRule = ruleRepository.findRuleByType(RuleType.HIDDEN_NUMBERS.getValue());
      if (hiddenRule != null && isRuleActive(hiddenRule)) {
        matchingRules.add(hiddenRule);
      }
    }
    if (cleanNumber != null && !cleanNumber.trim().isEmpty()) {
      BlockingRule exactRule = ruleRepository.findRuleByNumber(cleanNumber);
      if (exactRule != null && isRuleActive(exactRule)) {
        matchingRules.add(exactRule);
      }
    }
    if (contactName == null && cleanNumber != null && !cleanNumber.trim().isEmpty()) {
      BlockingRule unknownRule =
          ruleRepository.findRuleByType(RuleType.UNKNOWN_NUMBERS.getValue());
      if (unknownRule != null && isRuleActive(unknownRule)) {
        matchingRules.add(unknownRule);
      }
    }
    if (contactName != null) {
      BlockingRule knownRule = ruleRepository.findRuleByType(RuleType.KNOWN_NUMBERS.getValue());
      if (knownRule != null && isRuleActive(knownRule)) {
        matchingRules.add(knownRule);
      }
    }
    if (cleanNumber != null && !cleanNumber.trim().isEmpty()) {
      BlockingRule groupRule = findGroupRuleForNumber(cleanNumber);
      if (groupRule != null && isRuleActive(groupRule)) {
        matchingRules.add(groupRule);
      }
    }
  }

  // An ALLOW rule wins at once; otherwise the person rule or the first other blocking rule.
  public final BlockingRule pickBestRule(java.util.List<BlockingRule> candidates) {
    BlockingRule best = null;
    for (BlockingRule rule : candidates) {
      RuleType type = RuleType.fromValue(rule.type);
      switch (type) {
        case PERSON:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          // A later PERSON rule replaces a blocking rule chosen earlier, while the other types
          // only fill an empty slot. Example: [ALL_NUMBERS block, PERSON block] ends with PERSON,
          // but [ALL_NUMBERS block, GROUP block] keeps ALL_NUMBERS.
          best = rule;
          break;
        case GROUP:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          if (best == null) {
            best = rule;
          }
          break;
        case KNOWN_NUMBERS:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          if (best == null) {
            best = rule;
          }
          break;
        case UNKNOWN_NUMBERS:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          if (best == null) {
            best = rule;
          }
          break;
        case HIDDEN_NUMBERS:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          if (best == null) {
            best = rule;
          }
          break;
        case ALL_NUMBERS:
          if (rule.action.equals(RuleAction.ALLOW.getValue())) {
            return rule;
          }
          if (best == null) {
            best = rule;
          }
          break;
      }
    }
    if (best != null) return best;
    // Reached only when no candidate's type is one of the cases above; the first candidate is then
    // used, or null for an empty list.
    return candidates.isEmpty() ? null : candidates.get(0);
  }

  /**
   * Maps the device's current local date to the WeekDay value that isRuleActive looks for in a
   * rule's comma-separated days.
   */
  public final String getTodayName() {
    LocalDate today = LocalDate.now();
    DayOfWeek dayOfWeek = today.getDayOfWeek();

    switch (dayOfWeek) {
      case MONDAY:
        return WeekDay.MONDAY.getValue();
      case TUESDAY:
        return WeekDay.TUESDAY.getValue();
      case WEDNESDAY:
        return WeekDay.WEDNESDAY.getValue();
      case THURSDAY:
        return WeekDay.THURSDAY.getValue();
      case FRIDAY:
        return WeekDay.FRIDAY.getValue();
      case SATURDAY:
        return WeekDay.SATURDAY.getValue();
      case SUNDAY:
        return WeekDay.SUNDAY.getValue();
      default:
        return "";
    }
  }

  /**
   * A missing rule or schedule, and the ALWAYS schedule, count as active. CUSTOM needs today in
   * the days list and the current minute inside the "HH:mm-HH:mm" range. Any other schedule value,
   * or missing days or range, counts as inactive.
   */
  public final boolean isRuleActive(BlockingRule rule) {
    if (rule == null || rule.schedule == null) {
      return true;
    }

    if (rule.schedule.equals(RuleSchedule.ALWAYS.getValue())) {
      return true;
    }

    if (rule.schedule.equals(RuleSchedule.CUSTOM.getValue())) {
      if (rule.days == null || rule.timeRange == null) {
        return false;
      }

      String todayName = getTodayName();
      List<String> ruleDays = Arrays.stream(rule.days.split(","))
          .map(String::trim)
          .collect(Collectors.toList());

      if (!ruleDays.contains(todayName)) {
        return false;
      }

      LocalTime currentTime = LocalTime.now();
      String currentTimeStr = currentTime.format(DateTimeFormatter.ofPattern("HH:mm"));

      // Example: "09:00-17:30" splits into "09:00" and "17:30". A range of "09:00" alone, or
      // "09:00-12:00-13:00", does not give exactly two parts and makes the rule inactive.
      String[] timeParts = rule.timeRange.split("-");
      if (timeParts.length != 2) {
        return false;
      }

      String startTimeStr = timeParts[0].trim();
      String endTimeStr = timeParts[1].trim();

      return isTimeInRange(currentTimeStr, startTimeStr, endTimeStr);
    }

    return false;
  }

  /**
   * The start is inclusive and the end exclusive, at minute precision. A value that does not parse
   * as two-digit HH:mm, such as "9:00", makes the result false.
   */
  public final boolean isTimeInRange(String currentTimeStr, String startTimeStr, String endTimeStr) {
    try {
      LocalTime currentTime = LocalTime.parse(currentTimeStr, DateTimeFormatter.ofPattern("HH:mm"));
      LocalTime startTime = LocalTime.parse(startTimeStr, DateTimeFormatter.ofPattern("HH:mm"));
      LocalTime endTime = LocalTime.parse(endTimeStr, DateTimeFormatter.ofPattern("HH:mm"));

      if (endTime.isBefore(startTime)) {
        // Range crosses midnight
        LocalTime endTime24 = endTime.plusHours(24);
        // LocalTime wraps at midnight, so endTime24 equals endTime and the test reduces to "at or
        // after start, or before end". Example with 22:00-06:00: 23:15 and 05:59 are inside, while
        // 06:00 and 12:00 are not.
        return (currentTime.isAfter(startTime.minusNanos(1)) || currentTime.equals(startTime)) ||
               (currentTime.isBefore(endTime24) || currentTime.equals(endTime24.minusNanos(1)));
      } else {
        // Example with 09:00-17:30: 09:00 and 17:29 are inside, 17:30 is not. Equal start and end,
        // such as 10:00-10:00, matches no time.
        return !currentTime.isBefore(startTime) &&
               (currentTime.isBefore(endTime) || currentTime.equals(endTime.minusNanos(1)));
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Runs 750 ms later, so CallDirectionReceiver.isOutgoing() is read when the task runs, not when
   * the call was screened. A missing contact name is stored as the UNKNOWN value. The notification
   * fires only for blocked calls that are not outgoing.
   */
  public final void logCall(String cleanNumber, String contactName, Integer ruleId, boolean isBlocked) {
    scheduler.schedule(() -> {
      boolean isOutgoing = CallDirectionReceiver.isOutgoing();
      
      CallLogEntry entry = new CallLogEntry();
      entry.number = cleanNumber;
      entry.callerName = contactName != null ? contactName : CallDirection.UNKNOWN.getValue();
      entry.timestamp = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

      if (isOutgoing) {
        entry.direction = CallDirection.OUTGOING.getValue();
      } else {
        entry.direction = isBlocked ? CallDirection.BLOCKED.getValue() : CallDirection.INCOMING.getValue();
      }

      entry.ruleId = ruleId;
      ruleRepository.addCallLog(entry);

      if (isBlocked && !isOutgoing) {
        callNotifier.notifyCall(cleanNumber, contactName);
      }
    }, 750, TimeUnit.MILLISECONDS);
  }

  @Override
  public void onScreenCall(Call.Details details) {
    // With the setting off, every call is allowed without rule matching or logging.
    if (ElvaLinSettings.getInstance().isCallFilter()) {
      // The scheme-specific part is the address after its scheme, such as the digits of a tel:
      // URI. Missing details or a missing handle leave it null, and the call then counts as
      // hidden.
      String rawNumber = details != null && details.getHandle() != null
          ? details.getHandle().getSchemeSpecificPart()
          : null;

      String cleanNumber = formatToE164(this, rawNumber);
      // Falls back to the stripped digits so rules still have a number to match. A null raw number
      // keeps cleanNumber null.
      if (cleanNumber == null && rawNumber != null) {
        cleanNumber = rawNumber.replaceAll("[^0-9+]", "");
      }
      String contactName = CallerNameResolver.resolve(this, rawNumber);

      CallResponse.Builder builder = CallResponseFactory.create();
      Integer ruleId = null;
      boolean isBlocked = false;

      java.util.List<BlockingRule> matchingRules = new java.util.ArrayList<>();
      collectMatchingRules(cleanNumber, contactName, matchingRules);

      if (!matchingRules.isEmpty()) {
        BlockingRule rule = pickBestRule(matchingRules);
        ruleId = rule.id;
        applyCallResponse(rule, builder);
        // Builds the response once just to read back the decision that applyCallResponse set.
        isBlocked = builder.build().getDisallowCall();
      } else {
        builder.setDisallowCall(false);
      }

      // ruleId stays null when no rule matched, and logging is scheduled before the response is
      // sent.
      logCall(cleanNumber, contactName, ruleId, isBlocked);
      CallResponder.respond(this, details, builder.build());
    } else {
      CallResponse callResponse = CallResponseFactory.create().setDisallowCall(false).build();
      CallResponder.respond(this, details, callResponse);
    }
  }

}
