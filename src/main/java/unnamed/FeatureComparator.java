/*
 * Orders Feature objects by name first and then by version, so a sorted list groups each name with
 * its versions in ascending order.
 */
package unnamed;

import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Comparator;

public final class FeatureComparator implements Comparator {
  public static final FeatureComparator INSTANCE = new FeatureComparator();
  @Override
  public final int compare(Object o1, Object o2) {
    Feature feature = (Feature) o1;
    Feature feature2 = (Feature) o2;
    Parcelable.Creator<ApiFeatureRequest> creator = ApiFeatureRequest.CREATOR;
    // Different names decide on their own by String order; "a" sorts before "b" whatever the
    // versions are.
    if (!feature.getName().equals(feature2.getName())) {
      return feature.getName().compareTo(feature2.getName());
    }
    long version = feature.getVersion();
    long version2 = feature2.getVersion();
    // Equal names fall back to version. Explicit comparisons are used instead of subtracting,
    // which could overflow a long.
    if (version < version2) {
      return -1;
    }
    return version == version2 ? 0 : 1;
  }
}
