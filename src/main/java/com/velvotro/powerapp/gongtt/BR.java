/*
 * Holds the same 39 binding property ids as com.chad.library.BR, name for name and number for
 * number, from _all at 0 to vm at 38, for code in this package. convertBrIdToString in
 * DataBinderMapperImpl turns these numbers back into names, so changing any value here means
 * matching both that table and the other BR class.
 */
package com.velvotro.powerapp.gongtt;

public class BR {
  public static final int _all = 0;

  /**
   * Ids from 1 up follow the names in character-code order, which is why the capitalised
   * PwrTemplateVM gets 1 ahead of every lowercase name.
   */
  public static final int PwrTemplateVM = 1;

  public static final int aboutInfo = 2;

  public static final int account = 3;

  public static final int accountViewModel = 4;

  public static final int className = 5;

  public static final int clickListener = 6;

  public static final int contactFragmentViewModel = 7;

  public static final int dept = 8;

  public static final int deptName = 9;

  public static final int duty = 10;

  public static final int email = 11;

  public static final int emailViewModel = 12;

  public static final int handles = 13;

  public static final int keyValueDto = 14;

  public static final int meViewModel = 15;

  public static final int modifyPwd = 16;

  public static final int name = 17;

  public static final int notice = 18;

  public static final int noticeViewModel = 19;

  public static final int onClickListener = 20;

  public static final int phone = 21;

  public static final int picUrl = 22;

  public static final int searchViewModel = 23;

  public static final int setPhone = 24;

  public static final int setting = 25;

  public static final int splashViewModel = 26;

  public static final int studentName = 27;

  public static final int tableVM = 28;

  public static final int unitInfo = 29;

  public static final int unitName = 30;

  public static final int unsubscribe = 31;

  public static final int user = 32;

  public static final int userDetail = 33;

  public static final int userDetailViewModel = 34;

  public static final int userinfo = 35;

  public static final int vcodeViewModel = 36;

  public static final int view = 37;

  public static final int vm = 38;
}
