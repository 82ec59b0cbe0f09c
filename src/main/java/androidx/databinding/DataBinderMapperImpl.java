package androidx.databinding;

/**
 * Written by hand in place of the class the data-binding compiler generates: DataBindingUtil
 * loads it by this name and it hands every lookup to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new it.jalnenix.foreveritalia.DataBinderMapperImpl());
  }
}
