/*
 * Synchronizes the locally stored ChannelItem list with a freshly loaded list, matching items by
 * topic id. Each overload reads the stored rows in orderId order and makes three passes. First it
 * updates matched rows and deletes rows missing from the new list. If anything was deleted, it
 * rereads the rows and renumbers orderId from 0 without gaps. Finally it saves new items that are
 * not stored yet, numbered after the existing ones and in the new list's order. The
 * List<CircleEntity> overload first converts its input into ChannelItem objects and also copies
 * the type.
 */
package com.lordenix.android.utils;

import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.CircleEntity;

import java.util.ArrayList;
import java.util.List;

public class DealDataUtils {

    /**
     * 为标签列表加入顺序以及增删
     */
    public static void dealData(ArrayList<ChannelItem> result) {
        if (result != null && result.size() > 0) {
            List<ChannelItem> dItems = null;
            boolean ifChange = false;
            try {
                // Reads the stored rows sorted by orderId; if this read or a save throws, the
                // exception is printed and the rest of this pass is skipped.
                dItems = ChannelItem.find(
                        ChannelItem.class, "", null, "", "orderId asc", "");
                //两个数据都有值
                if (dItems.size() > 0 && result.size() > 0) {
                    for (ChannelItem it : dItems) {
                        boolean flag = false;
                        for (ChannelItem dIt : result) {
                            if (it.getTopicId() - dIt.getTopicId() == 0) {
                                flag = true;
                                // A row is written only when its title differs, so unchanged rows
                                // are not saved again.
                                if (!it.getTitle().equals(dIt.getTitle())) {
                                    it.setTitle(dIt.getTitle());
                                    it.save();
                                }
                                break;
                            }
                        }
                        if (!flag) {
                            it.delete();
                            ifChange = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (ifChange) {
                    // Rereading after deletes lets the renumbering close the gaps, e.g. orders 0
                    // and 2 become 0 and 1.
                    dItems = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
                    int m = 0;
                    for (ChannelItem it : dItems) {
                        it.setOrderId(m);
                        m++;
                        it.save();
                    }
                }

                // If the first read threw, dItems is still null and this overload returns without
                // saving any of result.
                if (dItems == null) {
                    return;
                }

                int size = dItems.size();
                //存储新一次加载获得的圈子数据
                if (result.size() > 0) {
                    //当数据库圈子不为空的时候
                    if (dItems != null && dItems.size() > 0) {
                        //存放新数据库中有而旧数据库中没有的数据，即需要存入到数据库的数据
                        for (ChannelItem dIt : result) {
                            boolean flag = false;
                            for (ChannelItem it : dItems) {
                                if (it.getTopicId() - dIt.getTopicId() == 0) {
                                    flag = true;
                                    break;
                                }
                            }

                            if (!flag) {
                                // New items continue after the stored rows, so with three stored
                                // rows the first new item gets orderId 3.
                                dIt.setOrderId(size);
                                size++;
                                dIt.save();
                            }
                        }
                    } else if (result.size() > 0) {
                        //数据库中不存在圈子数据时，直接存入新得到的圈子数据
                        int num = 0;
                        // With nothing stored, the new list is saved as given and numbered 0 to
                        // n-1.
                        for (ChannelItem item : result) {
                            item.setOrderId(num);
                            num++;
                            item.save();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 为标签列表加入顺序以及增删
     */
    public static void dealData(List<CircleEntity> result) {
        if (result != null && result.size() > 0) {
            List<ChannelItem> dItems = null;
            boolean ifChange = false;

            //设置新一次加载的数据为ChannelItem数据类型
            ArrayList<ChannelItem> cArray = new ArrayList<>();
            for (CircleEntity item : result) {
                ChannelItem channelItem = new ChannelItem();
                channelItem.setTitle(item.getTitle());
                channelItem.setTopicId(item.getTopicId());
                // Each converted item is stamped with the current member id from UserUtil.
                channelItem.setLoginMemberId(UserUtil.getMemberId());
                channelItem.setType(item.getType());

                cArray.add(channelItem);
            }

            try {
                dItems = ChannelItem.find(
                        ChannelItem.class, "", null, "", "orderId asc", "");
                //两个数据都有值
                if (dItems.size() > 0 && cArray.size() > 0) {
                    for (ChannelItem it : dItems) {
                        boolean flag = false;
                        for (ChannelItem dIt : cArray) {
                            if (it.getTopicId() - dIt.getTopicId() == 0) {
                                flag = true;

                                // Unlike the other overload, matched rows are always saved with
                                // the new type and title, even when nothing changed.
                                it.setType(dIt.getType());
                                it.setTitle(dIt.getTitle());
                                it.save();
                                break;
                            }
                        }
                        //如果此数据值没有获取到，我们需要删除此条数据
                        if (!flag) {
                            it.delete();
                            ifChange = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (ifChange) {
                    dItems = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
                    int m = 0;
                    for (ChannelItem it : dItems) {
                        it.setOrderId(m);
                        m++;
                        it.save();
                    }
                }

                // If the read threw, size stays 0 and the else branch below saves every converted
                // item from orderId 0, whereas the other overload returns in that case.
                int size = 0;
                if (dItems != null) {
                    size = dItems.size();
                }
                //存储新一次加载获得的圈子数据
                if (cArray.size() > 0) {
                    //当数据库圈子不为空的时候
                    if (dItems != null && dItems.size() > 0) {
                        //存放新数据库中有而旧数据库中没有的数据，即需要存入到数据库的数据
                        for (ChannelItem dIt : cArray) {
                            boolean flag = false;
                            for (ChannelItem it : dItems) {
                                if (it.getTopicId() - dIt.getTopicId() == 0) {
                                    flag = true;
                                    break;
                                }
                            }

                            if (!flag) {
                                dIt.setOrderId(size);
                                size++;
                                dIt.save();
                            }
                        }
                    } else if (cArray.size() > 0) {
                        //数据库中不存在圈子数据时，直接存入新得到的圈子数据
                        int num = 0;
                        for (ChannelItem item : cArray) {
                            item.setOrderId(num);
                            num++;
                            item.save();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
