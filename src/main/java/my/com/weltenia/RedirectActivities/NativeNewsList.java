package my.com.weltenia.RedirectActivities;

import my.com.weltenia.RedirectActivities.CRMManage.NativeNews2;

// The latest news list is the same paged list NativeNews2 shows, with the same arguments.
public class NativeNewsList extends NativeNews2 {
}
