package com.valtetro.ydservice.entity;

import java.io.Serializable;

public class FeedbackProblemEntity extends BaseEntity implements Serializable {

}
