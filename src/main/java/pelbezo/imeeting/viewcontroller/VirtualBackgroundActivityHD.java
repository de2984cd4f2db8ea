package pelbezo.imeeting.viewcontroller;

// 平板上的虚拟背景界面
public class VirtualBackgroundActivityHD extends VirtualBackgroundActivity {
}
