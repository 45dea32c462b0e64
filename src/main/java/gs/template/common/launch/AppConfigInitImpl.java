package gs.template.common.launch;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0000\b\u0007\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016J\u000e\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00040\u0006H\u0016\u00a8\u0006\u0007"}, d2 = {"Lgs/template/common/launch/AppConfigInitImpl;", "Lgs/template/service/appconfig/IAppConfigInit;", "()V", "isInitFinish", "", "isInitLiveData", "Landroid/arch/lifecycle/LiveData;", "common_release"})
@tv.athena.annotation.ServiceRegister()
public final class AppConfigInitImpl implements gs.template.service.appconfig.IAppConfigInit {
    
    @java.lang.Override()
    public boolean isInitFinish() {
        java.lang.Boolean value = AppConfigInit.INSTANCE.getInitFinishLiveData().getValue();
        return value != null ? value : false;
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public android.arch.lifecycle.LiveData<java.lang.Boolean> isInitLiveData() {
        return AppConfigInit.INSTANCE.getInitFinishLiveData();
    }
    
    public AppConfigInitImpl() {
        super();
    }
}
