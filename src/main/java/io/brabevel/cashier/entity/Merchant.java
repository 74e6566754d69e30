/*
 * Holds a merchant's profile: identity, balance and points, region at five levels, images, contact
 * details, certification state and store list. Only village has a setter here; every field is read
 * through getters. Several getters replace a null field with an empty String, Area or ImageInfo
 * and store it back, so reading changes the object. equals builds on those getters, so a missing
 * value and its empty default compare alike. MeFragment caches the whole object as JSON and shows
 * its fields.
 */
package io.brabevel.cashier.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <p> 商家信息实体类
 */
public class Merchant implements Serializable {

    //商家ID
    private int merchantId;
    //账户余额
    private int balance;
    //账户积分
    private int points;
    //门店名称
    private String name = "";
    //省
    private Area province;
    //市
    private Area city;
    //区
    private Area district;
    //镇
    private Area town;
    //乡
    private Area village;
    //店名图片
    private ImageInfo logoImage;
    //店内图片
    private List<ImageInfo> images;
    //商家手机号
    private String telephone = "";
    //餐厅详细地址
    private String betterAddress = "";
    //商户收款码
    private String oneCodeUrl = "";
    //商家状态
    private int status;
    //国家认证 0为未认证 1为已认证
    private String isVerified;
    //认证类型: 1未认证   2个人认证   3个体户认证  4企业认证
    private int verifiedType;
    //操作员的类型 1为商户管理员 0为商户操作员
    private String isStore;
    //门店列表
    private List<String> stores;
    //微信公众平台ID
    private String wxMpId;
    //创建时间
    private String createTime;

    public String getName() {
        // Storing the default back means toString, which reads fields directly, prints an empty
        // name instead of null once this getter has run.
        name = name == null ? "" : name;
        return name;
    }

    public String getBetterAddress() {
        return betterAddress;
    }

    public int getPoints() {
        return points;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public Area getVillage() {
        // A fresh Area has an empty code and name, so two merchants that both lack a village
        // compare equal in equals below.
        village = village == null ? new Area() : village;
        return village;
    }

    public void setVillage(Area village) {
        this.village = village;
    }

    public ImageInfo getLogoImage() {
        if (logoImage == null) {
            logoImage = new ImageInfo();
        }
        return logoImage;
    }

    public String getTelephone() {
        if (telephone == null) {
            telephone = "";
        }
        return telephone;
    }

    /**
     * Balance is an integer; MeFragment divides it by 100 to show yuan.
     */
    public int getBalance() {
        return balance;
    }

    public Area getProvince() {
        province = province == null ? new Area() : province;
        return province;
    }

    public Area getCity() {
        city = city == null ? new Area() : city;
        return city;
    }

    public Area getDistrict() {
        district = district == null ? new Area() : district;
        return district;
    }

    public Area getTown() {
        town = town == null ? new Area() : town;
        return town;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public String getOneCodeUrl() {
        return oneCodeUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only the exact string "1" counts as verified; null, "0" or any other text gives false.
     */
    public boolean isVerified() {
        return "1".equals(isVerified);
    }

    public int getVerifiedType() {
        return verifiedType;
    }

    /**
     * Follows the same rule as isVerified: only "1" marks a store administrator, and anything else
     * is treated as an operator.
     */
    public boolean isStore() {
        return "1".equals(isStore);
    }

    public List<String> getStores() {
        return stores;
    }

    public String getWxMpId() {
        wxMpId = wxMpId == null ? "" : wxMpId;
        return wxMpId;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // Reads the area and logo fields directly, so they print as null until their getters have
        // filled in defaults.
        return "Merchant{" +
                "merchantId=" + merchantId +
                ", balance='" + balance + '\'' +
                ", points='" + points + '\'' +
                ", name='" + name + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", town='" + town + '\'' +
                ", village='" + village + '\'' +
                ", logoImage=" + logoImage +
                ", images=" + images +
                ", telephone='" + telephone + '\'' +
                ", oneCodeUrl='" + oneCodeUrl + '\'' +
                ", status=" + status +
                ", isVerified=" + isVerified() +
                ", verifiedType=" + verifiedType +
                ", isStore=" + isStore() +
                ", stores=" + stores +
                ", wxMpId='" + wxMpId + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits first. Other Merchant objects are compared field by field
        // through the null-safe getters. images and stores are compared null-safely and then
        // element by element in list order.
        boolean isEquals = false;
        if (obj != null) {
            if (this == obj) {
                isEquals = true;
            } else if (obj instanceof Merchant) {
                Merchant mMerchant = (Merchant) obj;
                if (merchantId == mMerchant.getMerchantId()
                        && name.equals(mMerchant.getName())
                        && balance == mMerchant.getBalance()
                        && points == mMerchant.getPoints()
                        && getProvince().equals(mMerchant.getProvince())
                        && getDistrict().equals(mMerchant.getDistrict())
                        && getTown().equals(mMerchant.getTown())
                        && getVillage().equals(mMerchant.getVillage())
                        && getLogoImage().equals(mMerchant.getLogoImage())
                        && (images == null ? mMerchant.getImages() == null : images.equals(mMerchant.getImages()))
                        && getTelephone().equals(mMerchant.getTelephone())
                        && oneCodeUrl.equals(mMerchant.getOneCodeUrl())
                        && isVerified() == mMerchant.isVerified()
                        && verifiedType == mMerchant.getVerifiedType()
                        && isStore() == mMerchant.isStore()
                        && (stores == null ? mMerchant.getStores() == null : stores.equals(mMerchant.getStores()))
                        && getWxMpId().equals(mMerchant.getWxMpId())) {
                    isEquals = true;
                }
            }
        }
        return isEquals;
    }
}
