// The library's one short example: creates each provider through its factory with a params map, as
// a service client would, against the auth services at BASE_URL (the stand-in in stubs/ here), and
// prints one line per provider and one for the login.
//   java -cp "target/classes:target/dependency/*" example/AuthExample.java BASE_URL USER PASSWORD CLIENT_ID CLIENT_SECRET

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.ContextCatAuthTokenProvider;
import com.syratec.service.client.auth.ContextFatAuthTokenProvider;
import com.syratec.service.client.auth.StaticAuthTokenProvider;
import com.syratec.service.client.auth.fat2cat.FatAuthTokenProvider;
import com.syratec.service.client.auth.fat2cat.FatHolder;
import com.syratec.service.client.auth.fat2cat.FatToCatAuthTokenProviderFactory;
import com.syratec.service.client.auth.freedom.FreedomAuthProvider;
import com.syratec.service.client.auth.freedom.FreedomToken;
import com.syratec.service.client.auth.ser2cloudser.ServiceToCloudServiceAuthTokenProviderFactory;
import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;

public class AuthExample {

    /**
     * Fewer than five arguments exit with status 2 before any request is made.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: AuthExample BASE_URL USER PASSWORD CLIENT_ID CLIENT_SECRET");
            System.exit(2);
        }
        String baseUrl = args[0];

        // A refused login gives null rather than throwing, hence the check below.
        FreedomToken login = new FreedomAuthProvider(Map.of("freedomAuthHostname", baseUrl)).getToken(args[1], args[2]);
        if (login == null) {
            System.err.println("freedomLogin: the login of " + args[1] + " was refused");
            System.exit(1);
        }
        String fat = login.getToken();
        System.out.println("freedomLogin: " + fat);

        // The FAT goes into this thread's holder, which the next provider and the FAT-to-CAT
        // exchange both read, so it must be set first and on this thread.
        FatHolder.set(fat);
        System.out.println("fatHolder: " + new FatAuthTokenProvider.Factory().create(Map.of()).getToken());

        AuthTokenProvider fat2cat = new FatToCatAuthTokenProviderFactory().create(Map.of("cloudAuthHostname", baseUrl));
        // Without a fatProvider key the FAT comes from the holder; the second call meets the same
        // FAT and returns the cached CAT without a new request.
        System.out.println("fat2cat: " + fat2cat.getToken() + " (asked again: " + fat2cat.getToken() + ")");

        // The id and secret are sent as Basic credentials and the factory's name as the token's
        // owner; all three keys are required.
        String cat = new ServiceToCloudServiceAuthTokenProviderFactory("example-service")
                .create(Map.of("cloudAuthHostname", baseUrl, "clientId", args[3], "clientSecret", args[4]))
                .getToken();
        System.out.println("ser2cloudSer: " + cat);

        // The context providers read this thread's ExecutionContext at getToken, not at create.
        ExecutionContextHolder.get().setCloudAccessToken(cat);
        ExecutionContextHolder.get().setFreedomAccessToken(fat);
        System.out.println("contextCat: " + new ContextCatAuthTokenProvider.Factory().create(Map.of()).getToken());
        System.out.println("contextFat: " + new ContextFatAuthTokenProvider.Factory().create(Map.of()).getToken());

        // Leaving out the token key makes create throw ServiceClientRuntimeException.
        System.out.println("staticToken: " + new StaticAuthTokenProvider.Factory().create(Map.of("token", "example-static-token")).getToken());
    }
}
