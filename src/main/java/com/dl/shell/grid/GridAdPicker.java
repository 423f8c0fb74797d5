/*
 * Chooses which recommended apps fill a grid slot and keeps a per-app count of how often each has
 * been shown. pickAds fetches the slot's recommendation list. collectAds splits it into
 * uninstalled apps with a positive quota, installed apps flagged as launcher entries, and, in
 * multi-cell mode, hot entries pinned to their source position. pickAds then rotates through the
 * quota apps by comparing each alreadyShowCount with its showCount, resetting every count to zero
 * once all quotas are used. Counts are changed on the AdData objects and written back by
 * reportShowCounts; the next collectAds call reads them again, so each call advances the rotation.
 * Single-cell mode returns at most one presenter, and multi-cell mode builds up to dataPipeCount
 * presenters.
 */
package com.dl.shell.grid;

import android.content.Context;

import com.dl.shell.grid.download.AdData;
import com.dl.shell.grid.download.AdRequestManagerPool;
import com.dl.shell.grid.download.AppInstallUtils;
import com.dl.shell.grid.view.GridItemPresenter;
import com.dl.shell.scenerydispatcher.utils.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 业务数据拉取
 */
public class GridAdPicker {

    /**
     * Returns an empty list for slot 0, when the slot has no recommendations, and in single-cell
     * mode when no entry qualifies. Show counts are changed in place on the AdData objects from
     * the manager's list, and only the quota entries are persisted before returning.
     */
    public static List<GridItemPresenter> pickAds(Context context, int slotId) {
        List<GridItemPresenter> gridItemPresenterList = new ArrayList<>();

        // Slot 0 is treated as no slot, so no manager lookup is done for it.
        if(slotId == 0){
            return gridItemPresenterList;
        }
        List<AdData> adList = AdRequestManagerPool.getInstance()
                .getManager(slotId).getRecommendList();
        if (adList == null || adList.size() == 0) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "宫格带量云端数据缺失");
            }
            return gridItemPresenterList;
        }
        // The isLogEnabled guard keeps the per-entry string building out of the path when logging
        // is off; the same pattern is used throughout the class.
        if (Logger.isLogEnabled()) {
            final int size = adList.size();
            for (int i = 0; i < size; i++) {
                AdData adData = adList.get(i);
                Logger.d("SDKGrid", "未过滤之前带量应用：pkg:" + adData.pkgName + " 是否卡死：" + adData.hot + " 索引:" + i);
            }
        }
        // Only a stored -1 is mapped to one cell. Any other value other than 1, including zero,
        // takes the multi-cell branch below.
        int dataPipeCount = GridPrefs.getDataPipeCount(context, slotId);
        if (dataPipeCount == -1) {
            dataPipeCount = 1;
        }
        // showType 1 takes the sequential branches and every other value takes the else branches.
        // In single-cell mode both branches pick the same entry.
        int showType = GridPrefs.getShowType(context);
        if (dataPipeCount == 1) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "显示一个宫格的处理逻辑执行");
            }
            // Passing null for hotMap means hot entries are not pinned here; they go through the
            // same install and quota checks as every other entry.
            List<AdData> launcherList = new ArrayList<>();
            List<AdData> ownAdList = collectAds(context, adList, slotId, null, launcherList, dataPipeCount );
            int size = ownAdList.size();
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "带量应用大小:" + size);
            }
            // With no quota entries, the first installed launcher entry is shown instead; its
            // alreadyShowCount is neither changed nor persisted.
            if (size == 0) {
                if (Logger.isLogEnabled()) {
                    Logger.d("SDKGrid", "带量应用没有，判断带启动应用 launcherList.size:"+launcherList.size());
                }
                if (launcherList != null && launcherList.size() > 0) {
                    AdData adData = launcherList.get(0);
                    gridItemPresenterList.add(new GridItemPresenter(context, adData));
                }
            } else {
                if (Logger.isLogEnabled()) {
                    Logger.d("SDKGrid", "显示一个宫格展示顺序："+ showType);
                }
                // Example with counts shown as alreadyShowCount/showCount: [2/2, 1/3, 0/1] picks
                // the second entry, which becomes 2/3, and the method returns. With [2/2, 3/3] the
                // last iteration resets both to 0, shows the first and sets it to 1. Because size
                // is positive here, the loop always returns by its last iteration.
                for (int i = 0; i < size; i++) {
                    AdData adData = ownAdList.get(i);
                    if (Logger.isLogEnabled()) {
                        Logger.d("SDKGrid", "sid:" + slotId + " pkg:" + adData.pkgName + " alreadyShowCount:"
                                + adData.alreadyShowCount + " showCount:" + adData.showCount);
                    }

                    if(showType == 1){//1:顺序
                        if (Logger.isLogEnabled()) {
                            Logger.d("SDKGrid", " 顺序展示执行");
                        }
                        if( adData.alreadyShowCount < adData.showCount){
                            adData.alreadyShowCount += 1;
                            gridItemPresenterList.add(new GridItemPresenter(context, adData));
                            if (Logger.isLogEnabled()) {
                                Logger.d("SDKGrid", "正常轮询，该展示 sid =" + slotId + " pkg:" + adData.pkgName + " 的应用");
                            }
                            // The whole ownAdList is written back, not only the entry shown, so
                            // storage matches memory.
                            reportShowCounts(context,ownAdList);
                            return gridItemPresenterList;
                        }else{
                            // Only the last entry can trigger the reset, so a rotation restarts
                            // only after every entry has used its quota.
                            if( i == size -1 && size >=1){
                                for(AdData data:ownAdList){
                                    data.alreadyShowCount = 0;
                                }
                                AdData data = ownAdList.get(0);
                                gridItemPresenterList.add(new GridItemPresenter(context, data));
                                data.alreadyShowCount = 1;
                                if (Logger.isLogEnabled()) {
                                    Logger.d("SDKGrid", " 应用列表展示次数都展示完毕，重新轮询 取第一个元素 ");
                                }
                                // Persisting the whole list here also stores the zeros from the
                                // reset.
                                reportShowCounts(context,ownAdList);
                                return gridItemPresenterList;
                            }
                        }
                    }else{//未展示顺序，以上报展示次数展示
                        if (Logger.isLogEnabled()) {
                            Logger.d("SDKGrid", " 未展示顺序展示执行");
                        }
                        if( adData.alreadyShowCount < adData.showCount){
                            adData = ownAdList.get(i);
                            gridItemPresenterList.add(new GridItemPresenter(context, adData));
                            adData.alreadyShowCount +=1;
                            reportShowCounts(context,ownAdList);
                            if (Logger.isLogEnabled()) {
                                Logger.d("SDKGrid", " 展示满足要求的应用，");
                            }
                            return gridItemPresenterList;
                        }else{
                            if( i == size -1 ){
                                for(int j = 0;j<ownAdList.size();j++){
                                    ownAdList.get(j).alreadyShowCount = 0;
                                }
                                AdData data = ownAdList.get(0);
                                gridItemPresenterList.add(new GridItemPresenter(context, data));
                                data.alreadyShowCount = 1;
                                if (Logger.isLogEnabled()) {
                                    Logger.d("SDKGrid", " 应用列表展示次数都展示完毕，重新轮询 取第一个元素 ");
                                }
                                reportShowCounts(context,ownAdList);
                                return gridItemPresenterList;
                            }
                        }
                    }
                }
            }
        } else {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "显示多个宫格的处理逻辑执行");
            }
            // Orders hot entries by source index, ascending. The keys are non-negative and below
            // dataPipeCount, so the subtraction cannot overflow. The ascending order matters when
            // these entries are inserted by position further down.
            TreeMap<Integer, AdData> hotMap = new TreeMap<>(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareIndexes((Integer) o1, (Integer) o2);
                }

                public int compareIndexes(Integer index1, Integer index2) {
                    return (index1 - index2);
                }
            });
            List<AdData> launcherList = new ArrayList<>();
            // After this call, hotMap holds hot entries keyed by a source index below
            // dataPipeCount, launcherList holds installed launcher entries, and list holds only
            // the quota entries.
            List<AdData> list = collectAds(context, adList, slotId, hotMap, launcherList, dataPipeCount);
            int size = list.size();
            int hotSize = hotMap.size();
            // Example: 4 cells with 3 quota entries and 2 hot entries gives 4 < 5, so this
            // rotation path runs. With 5 cells, the fill-everything path below runs instead.
            if(dataPipeCount < size + hotSize){
                //显示数量小于带量应用数量
                List<GridItemPresenter> workList = new ArrayList<>();
                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行 ");
                }
                // A single pass takes every quota entry still under its quota and raises its
                // count. The sequential branch stops once workList reaches dataPipeCount. The
                // other branch has no such cap, so workList may exceed it until the trim further
                // down.
                for(int i=0;i<size;i++){
                    AdData data = list.get(i);
                    if(Logger.isLogEnabled()){
                        Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行 包名："+data.pkgName+" alreadyShowCount:" + data.alreadyShowCount + " showCount:" + data.showCount);
                    }

                    if(showType == 1){ //顺序
                        if(Logger.isLogEnabled()){
                            Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  顺序执行");
                        }
                        if(workList.size() == dataPipeCount){
                            if(Logger.isLogEnabled()){
                                Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  顺序执行 集合数量=宫格数量 结束循环");
                            }
                            break;
                        }
                        if(data.alreadyShowCount < data.showCount){
                            if(Logger.isLogEnabled()){
                                Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  顺序执行 展示次数没有超过设定次数 添加到集合里面");
                            }
                            workList.add(new GridItemPresenter(context, data));
                            data.alreadyShowCount +=1;
                        }else if( i == size -1 && size >=1){
                            if(Logger.isLogEnabled()){
                                Logger.d("SDKGrid"," 顺序展示 应用列表展示次数都展示完毕，重新轮询 ");
                            }
                            // An empty workList at the last entry means every entry had used its
                            // quota. All counts restart at 0 before the refill, so the refilled
                            // entries end at 1.
                            if(workList.size() == 0){
                                if(Logger.isLogEnabled()){
                                    Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  顺序执行 所有应用展示完毕，重新轮询");
                                }
                                for(int j = 0;j<size;j++){
                                    list.get(j).alreadyShowCount = 0;
                                }
                            }
                            if(workList.size() >= dataPipeCount){
                                break;
                            }else{
                                // The refill walks list from the start, skips packages already
                                // taken and stops at dataPipeCount. Counts rise even for entries
                                // already past their quota.
                                for(int j = 0;j<size;j++){
                                    if(workList.size() == dataPipeCount){
                                        break;
                                    }
                                    AdData data2 = list.get(j);
                                    GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data2);
                                    if(!containsSamePackage(workList,gridItemPresenter)){
                                        workList.add(gridItemPresenter);
                                        data2.alreadyShowCount +=1;
                                    }
                                }
                            }
                        }
                    }else{ //未展示顺序
                        if(Logger.isLogEnabled()){
                            Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  未展示顺序执行 ");
                        }
                        if(data.alreadyShowCount < data.showCount){
                            workList.add(new GridItemPresenter(context,data));
                            data.alreadyShowCount += 1;
                            if(Logger.isLogEnabled()){
                                Logger.d("SDKGrid"," 未展示顺序 展示符合要求的带量");
                            }
                        }else{
                            // Same refill rule as the sequential branch. Entries added earlier in
                            // this branch were not capped, so workList can already be over
                            // dataPipeCount here.
                            if( i == size -1 ){
                                if(Logger.isLogEnabled()){
                                    Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  未展示顺序执行 展示到最后一个元素  带量元素个数<宫格数量");
                                }
                                if(workList.size() == 0){
                                    if(Logger.isLogEnabled()){
                                        Logger.d("SDKGrid","多宫格 宫格数量 < 带量应用情况执行  未展示顺序执行 所有应用展示完毕，重新轮询");
                                    }
                                    for(int j = 0;j<size;j++){
                                        list.get(j).alreadyShowCount = 0;
                                    }
                                }
                                if(workList.size() >= dataPipeCount){
                                    break;
                                }else{
                                    for(int j = 0;j<size;j++){
                                        if(workList.size() == dataPipeCount){
                                            break;
                                        }
                                        AdData data2 = list.get(j);
                                        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data2);
                                        if(!containsSamePackage(workList,gridItemPresenter)){
                                            workList.add(gridItemPresenter);
                                            data2.alreadyShowCount +=1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The top-up runs only when the quota list alone could fill every cell. Example: 3
                // cells and list [A 2/2, B 2/2, C 1/2, D 0/1]. The pass takes C and D, and because
                // the last entry was under quota no refill ran. The top-up then adds A, giving [C,
                // D, A], and A becomes 3/2.
                if(showType == 1) {
                    if(size >= dataPipeCount && workList.size() < dataPipeCount){
                        if(Logger.isLogEnabled()){
                            Logger.d("SDKGrid"," 顺序展示 展示次数已满，但是集合<宫格数量 需要把展示完成的数据集归位，");
                        }
                        // Appends from the start, skipping packages already present, until
                        // workList holds dataPipeCount entries.
                        for(int i = 0;i <size && workList.size() != dataPipeCount; i++){
                            AdData data = list.get(i);
                            GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data);
                            if(!containsSamePackage(workList,gridItemPresenter)){
                                workList.add(gridItemPresenter);
                                data.alreadyShowCount +=1;
                            }
                        }
                    }
                }else{
                    // This top-up adds every package not yet present, without a cap. The surplus
                    // is dropped, and its counts restored, in the trim below.
                    if(size >= dataPipeCount && workList.size() < dataPipeCount){
                        if(Logger.isLogEnabled()){
                            Logger.d("SDKGrid"," 未展示顺序 展示次数已满，但是集合<宫格数量 需要把展示完成的数据集归位，");
                        }
                        for(int i = 0;i < size ; i++){
                            AdData data = list.get(i);
                            GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data);
                            if(!containsSamePackage(workList,gridItemPresenter)){
                                workList.add(gridItemPresenter);
                                data.alreadyShowCount +=1;
                            }
                        }
                    }
                }

                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之前 list集合："+ workList.size());
                }

                // Hot entries are inserted at their source index in ascending key order, so each
                // lands exactly at that position, or is appended when the list is shorter.
                // Example: [A,B,C] with hot keys 0 and 2 becomes [H0,A,B,C], then [H0,A,H2,B,C].
                // Insertion happens before trimming, so quota entries pushed past dataPipeCount
                // are the ones dropped.
                if(hotSize > 0 ){
                    final Set<Integer> sets = hotMap.keySet();
                    for(Integer key : sets){
                        AdData data =  hotMap.get(key);
                        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data);
                        if( key > workList.size() - 1){
                            workList.add(gridItemPresenter);
                        }else{
                            workList.add(key,gridItemPresenter);
                        }
                        data.alreadyShowCount += 1;
                    }
                }

                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之后 list集合："+ workList.size());
                }

                int workListSize = workList.size();

                if(workListSize >= dataPipeCount){
                    if(Logger.isLogEnabled()){
                        Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之后 list集合："+ workList.size() +" 集合>=宫格数量 对数据进行截取");
                    }
                    // Entries beyond the first dataPipeCount are dropped. Their alreadyShowCount
                    // increment from this call is undone so they are not counted as shown.
                    for (int i = 0; i < workListSize; i++) {
                        GridItemPresenter gridItemPresenter = workList.get(i);
                        if (i <= dataPipeCount - 1) {
                            gridItemPresenterList.add(gridItemPresenter);
                        }else{
                            gridItemPresenter.getAdData().alreadyShowCount -= 1;
                        }
                    }
                }else{
                    // workList is below dataPipeCount here. The remaining cells are filled with
                    // installed launcher entries in list order until the grid is full.
                    gridItemPresenterList.addAll(workList);
                    if(Logger.isLogEnabled()){
                        Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之后 list集合："+ workList.size() +" 集合<宫格数量 判断有没有带量应用 launcherList.size："+launcherList.size());
                    }
                    int launcherSize = launcherList.size();
                    if (launcherList != null && launcherSize > 0) {
                        for(int i = 0 ; i < launcherSize;i++){
                                AdData adData = launcherList.get(i);
                                if (gridItemPresenterList.size() == dataPipeCount) {
                                    if(Logger.isLogEnabled()){
                                        Logger.d("SDKGrid","宫格数量=带量应用");
                                    }
                                    break;
                                }
                                gridItemPresenterList.add(new GridItemPresenter(context, adData));
                                adData.alreadyShowCount += 1;
                        }
                    }
                }
                // Only entries of list are persisted. alreadyShowCount changes on hot and launcher
                // entries stay in memory and are not stored by this call.
                reportShowCounts(context,list);
                return gridItemPresenterList;
            } else{
                //显示数量不小于带量应用数量 先填充带量应用 再执行卡死位逻辑
                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况执行 ");
                }
                // All quota entries fit on this path, so each one is shown and its count raised
                // with no quota check.
                for(int i=0;i<size;i++){

                    AdData data = list.get(i);
                    gridItemPresenterList.add(new GridItemPresenter(context,data));
                    data.alreadyShowCount += 1;
                }
                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之前 list集合："+ gridItemPresenterList.size());
                }

                // Same positional insertion of hot entries as in the rotation path.
                if(hotSize > 0 ){
                    final Set<Integer> sets = hotMap.keySet();
                    for(Integer key : sets){
                        AdData data =  hotMap.get(key);
                        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, data);
                        if( key > gridItemPresenterList.size() - 1){
                            gridItemPresenterList.add(gridItemPresenter);
                        }else{
                            gridItemPresenterList.add(key,gridItemPresenter);
                        }
                        data.alreadyShowCount += 1;
                    }
                }

                if(Logger.isLogEnabled()){
                    Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之后 list集合："+ gridItemPresenterList.size());
                }

                // When the list is exactly full, the counts are persisted and the list is returned
                // at the end of the method.
                if(gridItemPresenterList.size() >= dataPipeCount){
                    if(gridItemPresenterList.size() == dataPipeCount){
                        reportShowCounts(context, list);
                    }else{
                        // subList is a view backed by gridItemPresenterList. The entries past
                        // dataPipeCount get their counts lowered before persisting, so they are
                        // not recorded as shown.
                        List<GridItemPresenter> subList = gridItemPresenterList.subList(0,dataPipeCount);
                        if(Logger.isLogEnabled()){
                            Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 集合数量>宫格数量 截取数据");
                        }
                        for(int i = dataPipeCount;i< gridItemPresenterList.size();i++){
                            gridItemPresenterList.get(i).getAdData().alreadyShowCount -= 1;
                        }
                        reportShowCounts(context,list);
                        return subList;
                    }
                }else{
                    if(Logger.isLogEnabled()){
                        Logger.d("SDKGrid","多宫格 宫格数量 >= 带量应用情况 经过卡死位之后 list集合："+ gridItemPresenterList.size() +" 还是<宫格数量 判断有没有带量应用 launcherList.size："+launcherList.size());
                    }
                    // Launcher entries fill the remaining cells. When they would overflow, the
                    // loop stops at dataPipeCount; otherwise all of them are appended.
                    if (launcherList != null && launcherList.size() > 0) {
                        if(launcherList.size() + gridItemPresenterList.size() > dataPipeCount){
                            for (int i = 0 ; i < launcherList.size();i++){
                                if(gridItemPresenterList.size() == dataPipeCount){
                                    break;
                                }
                                AdData adData = launcherList.get(i);
                                gridItemPresenterList.add(new GridItemPresenter(context, adData));
                                adData.alreadyShowCount += 1;
                            }
                        }else{
                            for (int i = 0 ; i < launcherList.size();i++){
                                AdData adData = launcherList.get(i);
                                gridItemPresenterList.add(new GridItemPresenter(context, adData));
                                adData.alreadyShowCount += 1;
                            }
                        }
                    }
                    reportShowCounts(context,list);
                }
            }

        }

        // Reached from single-cell mode without quota entries, and from every case of the
        // fill-everything path except the trimmed one.
        return gridItemPresenterList;

    }

    /**
     * Sorts adList into three groups: quota entries returned in source order, hot entries put into
     * hotMap, and installed launcher entries appended to launcherList. Both output collections may
     * be null. The host app's own package is left out of every group.
     */
    private static List<AdData> collectAds(Context context, List<AdData> adList, int slotId, Map<Integer, AdData> hotMap, List<AdData> launcherList, int dataPipeCount) {
        final int size = adList.size();
        List<AdData> list = new ArrayList<AdData>();
        int index = 0;
        for (int i = 0; i < size; i++) {
            AdData adData = adList.get(i);
            if (context.getPackageName().equals(adData.pkgName)) {
                if (Logger.isLogEnabled()) {
                    Logger.d("SDKGrid", "带量应用为宿主应用");
                }
            } else {
                // Only hot entries whose source index is below dataPipeCount are pinned. That
                // index counts every source entry, including a skipped host entry. Pinned entries
                // skip the install and quota checks. Later hot entries, and all hot entries when
                // hotMap is null, continue to those checks.
                if(adData.hot && hotMap != null && i < dataPipeCount){
                    hotMap.put(i,adData);
                }else{
                    boolean isLauncherApp = GridPrefs.isLauncher(context,slotId,adData.pkgName);
                    // Installed packages never enter the returned list. They are kept only when
                    // flagged as launcher entries; otherwise they are dropped.
                    if (AppInstallUtils.isAppInstalled(context, adData.pkgName)) {
                        if (Logger.isLogEnabled()) {
                            Logger.d("SDKGrid", "应用 " + adData.pkgName + " 已安装");
                        }
                        if (isLauncherApp && launcherList != null) {
                            launcherList.add(adData);
                        }
                    } else {
                        // A quota of zero or less excludes the package. For kept entries,
                        // alreadyShowCount holds the persisted shown count and showCount the quota.
                        // index is the 1-based position among kept entries, not the source index.
                        int showCount = GridPrefs.getShowCount(context, slotId, adData.pkgName);
                        if (showCount <= 0) {
                            if (Logger.isLogEnabled()) {
                                Logger.d("SDKGrid", "sid:" + slotId + " pkg:" + adData.pkgName + " showcount:" + showCount);
                            }
                        } else {
                            // Example: a source of [X with quota 0, Y with quota 3, Z with quota
                            // 2] keeps Y with index 1 and Z with index 2.
                            index += 1;
                            // Reads back what reportShowCounts stored on earlier calls, which lets
                            // the rotation carry on across calls.
                            adData.alreadyShowCount = GridPrefs.getAlreadyShowCount(context, slotId, adData.pkgName);
                            adData.showCount = showCount;
                            adData.index = index;
                            if (Logger.isLogEnabled()) {
                                Logger.d("SDKGrid", "pkg:" + adData.pkgName + " alreadshowCount:" + adData.alreadyShowCount + " showcount:" + adData.showCount + " index:" + adData.index);
                            }
                            list.add(adData);
                        }
                    }
                }
            }
        }
        return list;
    }
    /**
     * Writes alreadyShowCount under each entry's own slotId, not the slot passed to
     * pickAds.
     */
    private static void reportShowCounts(Context context,List<AdData> list){

        // Every entry is written, including ones this call left unchanged, so stored counts match
        // memory after a reset to zero.
        for(AdData data :list){
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "pkg:" + data.pkgName + " alreadshowCount:" + data.alreadyShowCount + " showcount:" + data.showCount);
            }
            // 设置已经展示了的次数
            GridPrefs.setAlreadyShowCount(context,data.slotId,data.pkgName,data.alreadyShowCount);
        }
    }

    /**
     * Linear scan by package name. Returns false for a null or empty list, and when the
     * candidate's package name is null, so such entries never count as duplicates. The refill and
     * top-up steps use it to avoid placing one package twice; hot and launcher entries are added
     * without this check.
     */
    public static boolean containsSamePackage(List<GridItemPresenter> list,GridItemPresenter data){
        if(list == null || list.size() ==0){
            return false;
        }
        final int size = list.size();
        for(int i=0;i<size;i++){
            GridItemPresenter data2 = list.get(i);
            if(data.getAdData().pkgName != null && data.getAdData().pkgName.equals(data2.getAdData().pkgName)){
                return true;
            }
        }
        return false;
    }

}
