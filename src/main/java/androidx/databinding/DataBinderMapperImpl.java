package androidx.databinding;

/**
 * Starts the mapper chain with the app's mapper, which brings in every module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.velvotro.powerapp.gongtt.DataBinderMapperImpl());
    }
}
