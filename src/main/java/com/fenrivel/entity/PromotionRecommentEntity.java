package com.fenrivel.entity;

/**
 * Recommended promotion on the home page; same fields as PromotionListEntity.
 */
public class PromotionRecommentEntity extends PromotionListEntity {
}
