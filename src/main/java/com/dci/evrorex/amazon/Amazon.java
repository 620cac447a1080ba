/*
 * Each call reads the string resources afresh and returns a new object. DynamoDB, Kinesis and
 * DownloadService's S3 client pass both results into their client builders, so all three reach the
 * same server with the same key pair.
 */
package com.dci.evrorex.amazon;

import android.content.Context;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.evrorex.pcmagazine.R;

/** The AWS endpoint, region and keys of the settings resource, shared by the AWS clients. */
public class Amazon {

    public static AWSStaticCredentialsProvider credentials(Context context) {
        return new AWSStaticCredentialsProvider(new BasicAWSCredentials(context.getString(R.string.aws_access_key),
                context.getString(R.string.aws_secret_key)));
    }

    public static AwsClientBuilder.EndpointConfiguration endpoint(Context context) {
        // EndpointConfiguration takes the service endpoint and then the signing region, so
        // server_url is the endpoint for every one of these clients.
        return new AwsClientBuilder.EndpointConfiguration(context.getString(R.string.server_url), context.getString(R.string.aws_region));
    }
}
