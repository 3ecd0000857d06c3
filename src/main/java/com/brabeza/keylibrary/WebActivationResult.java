package com.brabeza.keylibrary;

public class WebActivationResult
{

    public Boolean RequestCompleted = false;
    public Boolean ActivationFailed = true;
    public String ActivatedKey = "";
    public String ActivationId = "";
    public int ErrorCode = 0;
    public String ErrorMessage = "";

    /**
     * Used when the request or response handling failed. The result is completed and failed, with
     * ErrorCode 0 and an empty message.
     */
    public WebActivationResult()
    {
        RequestCompleted = true;
        ActivationFailed = true;
        ErrorCode = 0;
        ErrorMessage = "";
    }

    /**
     * Both values must be non-empty. This is the only constructor that marks success.
     */
    public WebActivationResult(String activatedKey, String activationId)
    {
        if (activatedKey == null || activatedKey.isEmpty())
        {
            throw new IllegalArgumentException("Empty activation Key");
        }
        if (activationId == null || activationId.isEmpty())
        {
            throw new IllegalArgumentException("Empty activation id");
        }
        ActivationFailed = false;
        RequestCompleted = true;
        ActivatedKey = activatedKey;
        ActivationId = activationId;
    }

    /**
     * ActivationFailed keeps its initial value of true, and ErrorCode holds the HTTP status.
     */
    public WebActivationResult(int errorCode, String errorMessage)
    {
        RequestCompleted = true;
        ErrorCode = errorCode;
        ErrorMessage = errorMessage;
    }
}
