/*
 * Picks the generated binding class for an inflated layout. It uses the layout resource id and the
 * root view's tag, which names the resource folder variant and the layout, such as
 * "layout-sw400dp/activity_info_0". getLayoutId does the reverse lookup from a tag string to a
 * layout id, and convertBrIdToString turns binding field ids into names. The two lookup tables are
 * held in nested static classes, so the JVM fills each one the first time it is accessed.
 */
package android.databinding;

import android.util.SparseArray;
import android.view.View;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.databinding.ActivityAttendanceBinding;
import com.melnorio.yunxiaozhi.databinding.ActivityDetailBindingImpl;
import com.melnorio.yunxiaozhi.databinding.ActivityDetailBindingSw400dpImpl;
import com.melnorio.yunxiaozhi.databinding.ActivityDetailBindingSw400dpV21Impl;
import com.melnorio.yunxiaozhi.databinding.ActivityInfoBindingImpl;
import com.melnorio.yunxiaozhi.databinding.ActivityInfoBindingSw400dpImpl;
import com.melnorio.yunxiaozhi.databinding.ActivityInfoBindingV21Impl;
import com.melnorio.yunxiaozhi.databinding.ActivityScoreBinding;
import com.melnorio.yunxiaozhi.databinding.ActivitySetYctBinding;

import java.util.HashMap;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // In every case a null tag throws RuntimeException, and a tag that matches none of the
    // layout's known variants throws IllegalArgumentException. For example, activity_detail with
    // tag "layout-sw400dp/activity_detail_0" returns ActivityDetailBindingSw400dpImpl.
    switch(layoutId) {
      case  R.layout.activity_attendance: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_attendance_0".equals(tag)) {
          return new ActivityAttendanceBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_attendance is invalid. Received: " + tag);
      }
      // activity_detail has three folder variants, and each gets its own binding class. The tag
      // string chosen at inflation decides which class is built.
      case  R.layout.activity_detail: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_detail_0".equals(tag)) {
          return new ActivityDetailBindingImpl(component, view);
        }
        if ("layout-sw400dp/activity_detail_0".equals(tag)) {
          return new ActivityDetailBindingSw400dpImpl(component, view);
        }
        if ("layout-sw400dp-v21/activity_detail_0".equals(tag)) {
          return new ActivityDetailBindingSw400dpV21Impl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_detail is invalid. Received: " + tag);
      }
      // activity_info's variants differ from activity_detail's: it has a plain v21 folder and no
      // sw400dp-v21 one.
      case  R.layout.activity_info: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_info_0".equals(tag)) {
          return new ActivityInfoBindingImpl(component, view);
        }
        if ("layout-v21/activity_info_0".equals(tag)) {
          return new ActivityInfoBindingV21Impl(component, view);
        }
        if ("layout-sw400dp/activity_info_0".equals(tag)) {
          return new ActivityInfoBindingSw400dpImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_info is invalid. Received: " + tag);
      }
      case  R.layout.activity_score: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_score_0".equals(tag)) {
          return new ActivityScoreBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_score is invalid. Received: " + tag);
      }
      case  R.layout.activity_set_yct: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if ("layout/activity_set_yct_0".equals(tag)) {
          return new ActivitySetYctBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_set_yct is invalid. Received: " + tag);
      }
      // A layout id not listed here gives null instead of an exception.
      default:
        return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-view form returns null for every layout id, so none of these layouts are bound
    // from a view array.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0.
    if (tag == null) {
      return 0;
    }
    // Example: "layout-v21/activity_info_0" returns R.layout.activity_info. A lookup miss gives
    // null, which is turned into 0 below.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id that was never put, so only 0 resolves, to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 1 matches the single entry put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Nine tag keys, and several of them map to the same layout id: three map to activity_detail
     * and three to activity_info. The put order has no effect because every key is distinct.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_set_yct_0", R.layout.activity_set_yct);
      sKeys.put("layout-sw400dp/activity_info_0", R.layout.activity_info);
      sKeys.put("layout/activity_detail_0", R.layout.activity_detail);
      sKeys.put("layout-sw400dp-v21/activity_detail_0", R.layout.activity_detail);
      sKeys.put("layout/activity_info_0", R.layout.activity_info);
      sKeys.put("layout-sw400dp/activity_detail_0", R.layout.activity_detail);
      sKeys.put("layout-v21/activity_info_0", R.layout.activity_info);
      sKeys.put("layout/activity_score_0", R.layout.activity_score);
      sKeys.put("layout/activity_attendance_0", R.layout.activity_attendance);
    }
  }
}
